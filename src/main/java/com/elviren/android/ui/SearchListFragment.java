package com.elviren.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.android.ui.adapters.SearchListAdapter;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.SearchItem;
import com.elviren.lib.android.models.SearchQuery;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A fragment representing a list of search items.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class SearchListFragment extends MWNFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * The next page to request. 1 means the first page, which sends no "page" parameter. After a
	 * response reports more results, this becomes that page number plus one: a reported page "2"
	 * makes the next request ask for page 3.
	 */
	private int page_number = 1;
	/**
	 * Value taken from the previous response and sent with each later request. It is null on the
	 * first load and after a refresh, so the parameter is left out then.
	 */
	private String session_time = null;

	/**
	 * Whether or not the next page of stories can be loaded.
	 */
	private boolean can_load_next_page = false;

	/**
	 * Whether or not stories are currently being loaded
	 */
	private boolean is_loading_results = false;

	/**
	 * The id of the topic or category for this list
	 */
	private int mTopicId = -1;

	/**
	 * The current search query for this list
	 */
	private SearchQuery mQuery = null;
	
	/**
	 * List of all search items for this list
	 */
	private ArrayList<SearchItem> mSearchList = new ArrayList<SearchItem>();

	/**
	 * The SwipeRefresh Layout
	 */
	private SwipeRefreshLayout swipeLayout;

	/**
	 * The List Adapter
	 */
	private SearchListAdapter mListAdapter;

	/**
	 * Scroll listener handles scrolling events on lists
	 */
	private ScrollListener mScrollListener;

	/**
	 * The List View
	 */
	private ListView mListView;

	/**
	 * The empty text view
	 */
	private TextView mStatusTextView;

	/**
	 * The first visible index in the ListView (used when coming back from
	 * rotation)
	 */
	private int firstVisibleItem = 0;

	/**
	 * The top offset for the scroll (used to reposition list on rotation)
	 */
	private int scrollTop = 0;

	/**
	 * The fragment's current callback object, which is notified of story sellections and other page events.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when a story has been selected
		 */
		public void onItemSelected(Story story);
		
		/**
		 * Callback for when a group has been selected
		 */
		public void onItemSelected(Group group);
		
		/**
		 * Callback for when a provider has been selected
		 */
		public void onItemSelected(Provider provider);

		/**
		 * Updates the playlist that will be used between gesture actions
		 */
		public void updatePlaylist(ArrayList<Story> storyList);

	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new DummyCallbacks();

	/**
	 * Image loader for the list item images.
	 */
	private ImageLoader mImageLoader;

	// - - - - - Public interface - - - - - //

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public SearchListFragment() {
	}

	// - - - - - Fragment cycle methods - - - - - //

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails on attach so that every later callback can be made without a type check.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;

	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onDetach() {
		super.onDetach();
		// The no-op callbacks take over, so calls made after detach go nowhere.
		mCallbacks = sDummyCallbacks;

		// Locks the right drawer closed again. buildRightDrawer is what unlocks it.
		if (Device.hasICS()) {
			((StoryListActivity) getActivity()).getDrawerLayout()
					.setDrawerLockMode(
							DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
							GravityCompat.END);
		} else {
			((StoryListActivity) getActivity()).getDrawerLayout()
					.setDrawerLockMode(
							DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
							Gravity.RIGHT);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Save scroll position
		firstVisibleItem = mListView.getFirstVisiblePosition();
		// The first child's top is its pixel offset from the top of the list, negative when it is
		// partly scrolled off. It is 0 when the list has no children.
		View v = mListView.getChildAt(0);
		scrollTop = (v == null) ? 0 : v.getTop();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_items_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(
				R.color.bright_blue, 
				R.color.accent_3,
				R.color.bright_blue,
				R.color.accent_3);

		mScrollListener = new ScrollListener();
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setEmptyView(view.findViewById(android.R.id.empty));
		mListView.setOnScrollListener(mScrollListener);
		mListView.setOnItemClickListener(this);
		mStatusTextView = (TextView) view.findViewById(R.id.no_stories_status);

		// Grab the default image loading vars for the drawable and bitmaps
		mImageLoader = ImageLoader.getStoryImageLoader(getActivity(), getResources());

		// Check if we have stories to display
		if (savedInstanceState != null && savedInstanceState.containsKey("stateSearchItemArrayList")) {
			
			// State saved by onSaveInstanceState: the items and query are restored instead of
			// being requested again.
			mSearchList.addAll(savedInstanceState.getParcelableArrayList("stateSearchItemArrayList"));

			// Restore query and scroll position
			mTopicId = savedInstanceState.getInt("savedStateRequestTypeId", -1);
			mQuery = savedInstanceState.getParcelable("searchQuery");
			firstVisibleItem = savedInstanceState.getInt("stateFirstVisibleItem", 0);
			scrollTop = savedInstanceState.getInt("stateScrollTop", 0);
			
			// Build right drawer layout 
			buildRightDrawer(new Topic(mQuery)); 

			setSearchListAdapter();
		}
		else if(mSearchList.size() > 0) {
			
			// The fragment instance outlived its view, so the items it already holds are shown
			// without a new request.
			setSearchListAdapter();
		}
		else {

			// First display: the topic id and query come from the arguments.
			mTopicId = getArguments().getInt("savedStateRequestTypeId", -1);
			mQuery = getArguments().getParcelable("searchQuery");
			// Without a query, an empty one is built from the request type, so the drawer and
			// loadList always have one to work with.
			if(mQuery == null){
				mQuery = new SearchQuery(
						SearchQuery.getQueryTypeFromRequestType(getArguments().getInt("savedStateRequestType")), 
						"", null, null, null, null, null, null, null, 
						null, null, null);
			}
			buildRightDrawer(new Topic(mQuery)); 

			loadList();
		}
	}

	/**
	 * Sets up the right drawer for a topic
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void buildRightDrawer(Topic topic) {

		// A null topic or query leaves the drawer as it was, whether locked or not.
		if (topic != null && topic.query != null) {

			// Setup the sliding menu		
			Bundle bundle = new Bundle();
			bundle.putParcelable("searchQuery", topic.query);
			
			// Only a topic with a positive id is passed to the drawer fragment. The query is
			// always passed.
			if(topic.id > 0){
				bundle.putParcelable("stateTopic", topic);
			}
			
			TopicFragment fragment = new TopicFragment();
			fragment.setArguments(bundle);

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.right_drawer_container,
							fragment).commit();

			// Unlock the right drawer
			if (Device.hasICS()) {
				((StoryListActivity) getActivity()).getDrawerLayout()
						.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_UNLOCKED,
								GravityCompat.END);
			} else {
				((StoryListActivity) getActivity()).getDrawerLayout()
						.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_UNLOCKED,
								Gravity.RIGHT);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Accounts for offests because of selectable header
		int itemPosition = position - mListView.getHeaderViewsCount();

		// Positions include header views, so they are shifted back before the adapter is read.
		// With one header, tapping position 3 reads item 2.
		SearchItem selectedSearchItem = mListAdapter.getItem(itemPosition);
		
		// An item that is none of the three kinds is ignored.
		if (selectedSearchItem.isStory()) {
			
			mCallbacks.onItemSelected(selectedSearchItem.story);
		} else if (selectedSearchItem.isProvider()) {
			
			mCallbacks.onItemSelected(selectedSearchItem.provider);
		} else if (selectedSearchItem.isGroup()) {
			
			mCallbacks.onItemSelected(selectedSearchItem.group);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the action bar title and drawer selection each time the fragment returns to
		// the front.
		syncState();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved before an adapter exists, so recreation goes through the arguments
		// branch and loads again.
		if (mListAdapter != null) {

			outState.putParcelableArrayList("stateSearchItemArrayList", mListAdapter.getAllItems());
			outState.putInt("savedStateRequestTypeId", mTopicId);
			outState.putParcelable("searchQuery", mQuery);

			// Remember scroll position
			firstVisibleItem = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
			outState.putInt("stateFirstVisibleItem", firstVisibleItem);
			outState.putInt("stateScrollTop", scrollTop);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_refresh:
			onRefresh();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// - - - - - Public methods - - - - - //

	private void setSearchListAdapter() {
		// Used to delete any active playlist for the current controller
		mCallbacks.updatePlaylist(null);

		// An empty result leaves the adapter as it is and only shows the no-stories message.
		if (mSearchList.size() > 0) {
			if (mListAdapter != null) {
				mListAdapter.setListItems(mSearchList);
			} else {
				mListAdapter = new SearchListAdapter(getActivity(),
						R.layout.list_item_search_item, mSearchList, mImageLoader,
						mScrollListener);
			}

			// Check if we need to set the list adapter
			if (mListView.getAdapter() == null) {
				// The adapter is attached once. Later calls only replace its items.
				mListView.setAdapter(mListAdapter);
			}

			// Restore position of the list view
			if (firstVisibleItem > 0) {
				// Restores the position saved on rotation or in the instance state. Position 0 is
				// left to the list's default.
				mListView.setSelectionFromTop(firstVisibleItem, scrollTop);
			}

		} else {
			// Set empty message
			mStatusTextView.setText(R.string.error_no_stories_available);
		}

		// Check Shared Preferences to see if we should show tutorial for right
		// drawer (advanced search)
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// A missing preference counts as the first run. The drawer opens that one time, and the
		// flag is then stored as false.
		boolean isFirstRun = settings.getBoolean("adv_search_tutorial", true);
		if (isFirstRun) {
			// Opens the drawer so the user can be introduced to the features
			((StoryListActivity) getActivity()).openRightDrawer();

			// record the fact that advanced search has been run (so won't show
			// again)
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("adv_search_tutorial", false);
			// commit writes synchronously before returning.
			editor.commit();
		}

	}

	/**
	 * Requests page_number for the current topic or query. It marks a load as active, so scrolling
	 * starts no second load until a result or error for this request arrives.
	 */
	public void loadList() {

		is_loading_results = true;

		// Load the current page
		HashMap<String, String> map = new HashMap<String, String>();

		// Only pages after the first carry a page number.
		if (page_number > 1) {
			map.put("page", String.valueOf(page_number));
		}

		if (session_time != null) {
			map.put("session_time", session_time);
		}

		// Check if there actually is a topic choice made (not home page)
		if (mTopicId > 0 && page_number == 1) {

			// The topic id is sent only for the first page. Later pages send the query parameters
			// instead.
			map.put("id", String.valueOf(mTopicId));
		} else if (mQuery != null) {

			map.putAll(mQuery.getQueryParams());

		} else {

			// Same empty-query fallback as in onViewCreated, built from the request type.
			mQuery = new SearchQuery(SearchQuery.getQueryTypeFromRequestType(getArguments().getInt("savedStateRequestType")), "", null, null, null, null, null, null, null, null, null, null);
			map.putAll(mQuery.getQueryParams());
		}

		// go get the stories
		mStatusTextView.setText(R.string.loading);

		// The request is kept in mRequestList so that responses for other fragments can be told
		// apart and ignored.
		Request request = MWNRequestFactory.newRequest(getArguments().getInt("savedStateRequestType"), map, false);
		mRequestManager.execute(request, this);
		mRequestList.add(request);

		// Show the refresh indicator only for the first page
		if (page_number == 1) {
			swipeLayout.setRefreshing(true);					
		}
	}

	private boolean isStreamLoading() {
		return is_loading_results;
	}

	private boolean streamHasMoreResults() {
		return can_load_next_page;
	}

	private void loadMoreResults() {
		loadList();
	}

	// - - - - - Inner classes - - - - - //

	/**
	 * Implements the scroll listen for the list view.
	 * <ul>
	 * <li>Determines if the bottom of the list has been scrolled to to start
	 * loading more items.</li>
	 * <li>Pauses image loading while the list is flinging.</li>
	 * </ul>
	 * 
	 */
	public class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// Image work is paused while the list flings and resumed when it is idle or being
				// touched.
				mImageLoader.stopProcessingQueue();
			} else {
				mImageLoader.startProcessingQueue();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// No new load starts while one is running or after the last page.
			if (isStreamLoading() == false) {
				if (streamHasMoreResults()) {

					// Fires when the visible rows reach the second-to-last item: first 10, visible
					// 8 and total 19 give 18 >= 18. visibleItemCount is 0 before layout; without
					// that check an empty list would pass, since 0 >= -1.
					boolean loadMore = (visibleItemCount != 0 && ( firstVisibleItem + visibleItemCount >= (totalItemCount - 1) ));

					if (loadMore) {
						loadMoreResults();
					}
				}
			}
		}

		/**
		 * Determine if the loading next page indicator should be visible
		 * @return
		 */
		public boolean shouldShowLoadingIndicator() {
			// The bottom loading row is shown only while another page can still be loaded.
			return streamHasMoreResults();
		}

	};



	// - - - - - Requests - - - - - //

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);

		// Some fragment may start a load before this one
		if (mRequestList.contains(request)) {

			// Responses to requests this fragment did not issue are skipped.
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);

			// Extract the data based on the type of data being fetched out side
			// of the service
			Topic topic = resultData.getParcelable("com.elviren.android.extra.topic");
			buildRightDrawer(topic);

			// Add the new stories to the list and notify the adapter to update
			ArrayList<SearchItem> searchItems = resultData.getParcelableArrayList("com.elviren.android.extra.searchItemList");

			// Refresh list data by resetting adapter
			if (mSearchList.size() > 0 && page_number == 1) {
				// A first page replaces the list. Later pages append to it.
				mSearchList.clear();
			}

			mSearchList.addAll(searchItems);
			
			setSearchListAdapter();

			// Disable flag that stories are loading
			is_loading_results = false;

			// Check for extra meta data
			session_time = resultData.getString("com.elviren.android.extra.sessionTime");
			// A response without the lastPage flag counts as the last page, which stops further
			// loads.
			can_load_next_page = !resultData.getBoolean("com.elviren.android.extra.lastPage", true);

			if (can_load_next_page) {
				// pageNumber is the page just returned, so the following request asks for the next
				// one.
				int next_page = Integer.parseInt(resultData.getString("com.elviren.android.extra.pageNumber"));

				page_number = next_page + 1;

			} else {
				// Remove the "loading" indicator at the bottom
				final View lastView = mListView.getChildAt(mListView.getChildCount() - 1);
				if (lastView != null) {
					// The last child is taken to be the bottom loading row.
					lastView.setVisibility(View.GONE);
				}
			}

		}

	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
		if (mRequestList.contains(request)) {
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);
			is_loading_results = false;
		}

	}

	@Override
	public void onRequestDataError(Request request) {
		super.onRequestDataError(request);

		// Some fragment may start a load before this one
		if (mRequestList.contains(request)) {

			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);

			// Set empty message
			mStatusTextView.setText(R.string.error_parsing_stories);

			// Disable flag that stories are loading
			is_loading_results = false;

			// After an error, scrolling triggers no more loads until a refresh succeeds.
			can_load_next_page = false;

			// Remove the "loading" bar at the bottom
			final View lastView = mListView.getChildAt(mListView.getChildCount() - 1);
			if (lastView != null) {
				lastView.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		super.onRequestConnectionError(request, statusCode);

		// Some fragment may start a load before this one
		if (mRequestList.contains(request)) {

			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);

			// Set empty message
			if (statusCode == -1) {
				// A status of -1 gets the poor-connection message. Any other code is placed inside
				// the HTTP error text.
				mStatusTextView.setText(R.string.error_poor_data_connection);
			} else {
				String errorText = getString(R.string.http_error_1)
						+ " " + String.valueOf(statusCode)
						+ getString(R.string.http_error_2)
						+ getString(R.string.linebreak)
						+ getString(R.string.linebreak)
						+ getString(R.string.support_email);
				mStatusTextView.setText(errorText);
			}

			// Disable flag that stories are loading
			is_loading_results = false;

			can_load_next_page = false;

			// Remove the "loading" bar at the bottom
			final View lastView = mListView.getChildAt(mListView.getChildCount() - 1);
			if (lastView != null) {
				lastView.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void syncState() {

		// Restores the activity's request type, title and left drawer selection to match this
		// fragment's arguments.
		MWNActivity activity = (MWNActivity) getActivity();

		// Set the visible section back for the fragment
		activity.setRequestType(getArguments().getInt("savedStateRequestType"), getArguments());

		updateActionBarTitle(activity);
		updateDrawerLayoutSelection(activity);

	}

	/**
	 * Updates the activity's action bar title based on the Request Type
	 * 
	 * @param activity
	 */
	private void updateActionBarTitle(MWNActivity activity) {
		activity.setActionBarTitle(getArguments().getString("stateTitle"));
	}

	/**
	 * Sets the selected item in the Nav Drawer 
	 * 
	 * @param activity
	 */
	private void updateDrawerLayoutSelection(ActionBarActivity activity) {

		LeftDrawerListFragment leftDrawer = (LeftDrawerListFragment) activity
				.getSupportFragmentManager().findFragmentById(
						R.id.left_drawer);

		// Make sure nav item is selected at left
		DrawerItem selectedDrawerItem = getArguments().getParcelable("stateDrawerItem");

		// Without a stored drawer item, one is built from the request type and id so that the
		// matching entry can still be looked up.
		if(selectedDrawerItem == null){
			selectedDrawerItem = new DrawerItem();
			selectedDrawerItem.id = getArguments().getInt("savedStateRequestTypeId");
			selectedDrawerItem.requestType = getArguments().getInt("savedStateRequestType");
			selectedDrawerItem.type = DrawerItem.NAVITEM;
		}

		// Get position of item we clicked on for left drawer
		int indexLeft = leftDrawer.mListAdapter
				.getPosition(selectedDrawerItem);
		// -1 means the item is not in the left drawer. Any checked entry is then cleared instead.
		if (indexLeft > -1) {
			leftDrawer.setActivatedPosition(indexLeft);
		} else {
			// Uncheck left drawer item
			int checkedPositionLeft = leftDrawer.getListView()
					.getCheckedItemPosition();

			if (checkedPositionLeft != ListView.INVALID_POSITION) {
				leftDrawer.getListView().setItemChecked(checkedPositionLeft,
						false);
			}
		}
	}

	/**
	 * Removes one item from the adapter. When it was the last, a load starts with the current page
	 * number and session.
	 */
	public void removeSearchItem(SearchItem searchItem) {
		
		if(mListAdapter != null){
			
			// Refresh list 
			mListAdapter.remove(searchItem);

			// Reload when the list is empty
			if(mListAdapter.getAllItems().size() == 0) {
				loadList();
			} else {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// Reload first page
		page_number = 1;
		// Clearing the page and session first makes the request a fresh first page, which replaces
		// the list when it arrives.
		session_time = null;

		loadList();
	}

}
