package com.elviren.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.android.ui.adapters.GroupListAdapter;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Fragment representing a grid of Groups, using the fragment_group_list layout.
 */
public class GroupListFragment extends MWNFragment implements SwipeRefreshLayout.OnRefreshListener, 
	AdapterView.OnItemClickListener {
	
	/** The fragment's current callback object, which is notified of list item clicks. */
	private Callbacks mCallbacks = sDummyCallbacks;
	
	/** Keep track of the number of pages loaded for the current feed */
	private int page_number = 1;
	
	/** Session time returned by the server, sent along with requests for following pages */
	private String session_time = null;
	
	/** Toggles the loading of more results dependent upon if the more pages exist for a given category or not */
	private boolean can_load_next_page = false;
	
	/** Toggles that a request is processing. Used in case the user scrolls to bottom of the list before 
	 * previous request has retrieved the result from the server */
	private boolean is_loading_results = false;
	
	/** ImageLoader instance for image download and caching for data request */
	private ImageLoader mImageLoader;
	
	/** Array list that will contain the loaded groups */
	private ArrayList<Group> mGroupsList = new ArrayList<Group>();
	
	/** Listener object for monitoring the scroll speed of the grid, pausing image loading
	 * while flinging and loading more results near the end of the list */
	private SpeedScrollListener mSpeedScrollListener;
	
	/** TextView to set status message during loading phase */
	private TextView mStatusTextView;
	
	/** Swipe refresh layout */
	private SwipeRefreshLayout swipeLayout;
	
	/** Save state of list position on activity cycle */
    private Parcelable state;
	
	/** GridView to display list of group items */
    private GridView mGridView;
	
	/** Adapter to handle display of grid items */
	private GroupListAdapter mListAdapter;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/** Callback for when an item has been selected */
		public void onItemSelected(Group group);
		/** Callback for when a slide show playlist 
		 * needs to be updated. */
		public void updatePlaylist(ArrayList<Story> playlistItems);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new DummyCallbacks();
	
	/**
	 * Tracks grid scroll speed in items per second and asks for the next page when the user nears
	 * the end of the loaded items.
	 */
	public class SpeedScrollListener implements AbsListView.OnScrollListener {
		private long timeToScrollOneElement;
		private long currTime;
		private double speed = 0;
		private int previousFirstVisibleItem = 0;
		private long previousEventTime = 0;

		public double getSpeed() {
			return speed;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Speed is only recomputed when the first visible item changes, so repeated callbacks
			// at the same position keep the last value.
			if (previousFirstVisibleItem != firstVisibleItem) {
				currTime = System.currentTimeMillis();
				timeToScrollOneElement = currTime - previousEventTime;
				// Items per second from the time one item took to scroll by: 250 ms gives 4.0. On
				// the first change previousEventTime is 0, so the speed is near zero. A 0 ms gap
				// gives Infinity in double arithmetic.
				speed = ((double) 1 / timeToScrollOneElement) * 1000;
				previousFirstVisibleItem = firstVisibleItem;
				previousEventTime = currTime;
			}
			// Call function to load more listview items from server
			if (!isStreamLoading() && streamHasMoreResults() && visibleItemCount != 0) {
				// Fires when the last visible index reaches the second-to-last item. For example,
				// first 10, 8 visible and 19 in total gives 18 >= 18.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					loadMoreResults();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading is paused during a fling and resumed for idle or touch scrolling.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mImageLoader.stopProcessingQueue();
			} else {
				mImageLoader.startProcessingQueue();
			}
		}
		
		/**
		 * The indicator is shown exactly while more pages may be requested.
		 */
		public boolean shouldShowLoadingIndicator() {
			return streamHasMoreResults();
		}
	};

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public GroupListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Fails at attach time rather than on the first click or playlist update.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_group_list, container,
				false);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, final View itemView,
			int position, long itemId) {
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onItemSelected(mListAdapter.getItem(position));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
		switch (item.getItemId()) {
	        case R.id.menu_refresh:
	
	            this.onRefresh();
	            
	            handled = true;
	            break;
	
	        default:
	            handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Keeps the grid scroll position. syncState restores it only when it has to re-attach the
	    // adapter.
	    state = mGridView.onSaveInstanceState();
	}
	
	@Override 
	public void onRefresh() {
		// Reset page_number var and load initial results via DataDroid
		page_number = 1;
		// Page 1 is requested without a session time, so a refresh starts a new server session.
		session_time = null;
		loadListByType();
	}
	
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
	    super.onRequestConnectionError(request, statusCode);
	    // Only requests issued by this fragment are handled. Others pass through to the superclass
	    // only.
	    if (mRequestList.contains(request)) {
	    	swipeLayout.setRefreshing(false);
			mRequestList.remove(request);
	
			// A status of -1 shows the poor-connection message. Any other code is shown inside the
			// HTTP error text.
			if (statusCode == -1) {
				mStatusTextView.setText(R.string.error_poor_data_connection);
			} else {
				String error_msg = getString(R.string.http_error_1) + " " + String.valueOf(statusCode) + getString(R.string.http_error_2) 
						+ getString(R.string.linebreak) + getString(R.string.linebreak) + getString(R.string.support_email);
				mStatusTextView.setText(error_msg);
			}
			
			// Clearing both flags stops scroll-driven paging after a failure. Only a refresh or
			// menu reload starts it again.
			is_loading_results = false;
			can_load_next_page = false;
			
			// Hide the last item of the grid if no more results
			final View view = mGridView.getChildAt(mGridView.getChildCount() - 1);
			// getChildAt returns null when the grid has no children laid out.
			if (view != null) {
				view.setVisibility(View.GONE);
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
	    if (mRequestList.contains(request)) {
	    	swipeLayout.setRefreshing(false);
			mRequestList.remove(request);
			
			mStatusTextView.setText(R.string.error_parsing_stories);
			
			is_loading_results = false;
			can_load_next_page = false;
			
			// Hide the last item of the grid if no more results
			final View view = mGridView.getChildAt(mGridView.getChildCount() - 1);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
	    }
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
	    super.onRequestFinished(request, resultData);
	    if (mRequestList.contains(request)) {
	    	// Stop the animation of refreshing icon from the SwipeRefreshLayout 
			swipeLayout.setRefreshing(false);
			
			mRequestList.remove(request);
			
			// Reset Groups array list to avoid list duplication if page_number == 1 after forcing a data refresh
			if (mGroupsList.size() > 0 && page_number == 1) {
				mGroupsList.clear();
			}
			// The extra must be present. addAll throws on a null list.
			mGroupsList.addAll(resultData.<Group>getParcelableArrayList("com.elviren.android.extra.providersList"));
				
			setGroupListAdapter();
			
			is_loading_results = false;
			
			session_time = resultData.getString("com.elviren.android.extra.sessionTime");
			// Identify if request loaded the last page
			can_load_next_page = !resultData.getBoolean("com.elviren.android.extra.lastPage", true);
			
			if (can_load_next_page) {
				// The next page is the server's page number plus one, so "3" becomes 4. parseInt
				// throws if the extra is missing or non-numeric.
				page_number = Integer.parseInt(resultData.getString("com.elviren.android.extra.pageNumber")) + 1;
			} else {
				// Hide the last item of the grid
				final View view = mGridView.getChildAt(mGridView.getChildCount() - 1);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		syncState();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mListAdapter != null) {
        	// These items are read back in onViewCreated when the view is recreated.
        	savedInstanceState.putParcelableArrayList("stateGroupsArrayList", mListAdapter.getAllItems());
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Setup swipe layout refresher
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.bright_blue, R.color.accent_3, R.color.bright_blue, R.color.accent_3);
		
		mSpeedScrollListener = new SpeedScrollListener();
		
		mGridView = (GridView) view.findViewById(R.id.grid);
		mGridView.setEmptyView(view.findViewById(android.R.id.empty));
		mGridView.setOnScrollListener(mSpeedScrollListener);
		mGridView.setOnItemClickListener(this);
		
		mStatusTextView = (TextView) view.findViewById(R.id.no_groups_status);
		
		// Instantiate new ImageLoader loader
		mImageLoader = ImageLoader.getStoryImageLoader(getActivity(), getResources());
    	
		// Restore saved groups, reuse already loaded ones, or request the first page
    	if (savedInstanceState != null && savedInstanceState.containsKey("stateGroupsArrayList")) {
    		// Priority order: saved bundle, then groups already in memory, then a fresh request.
    		// Nothing is requested when the arguments lack a request type.
    		mGroupsList = savedInstanceState.getParcelableArrayList("stateGroupsArrayList");
    		setGroupListAdapter();
    	} else if (mGroupsList.size() > 0) {
    		setGroupListAdapter();
    	} else if (getArguments().containsKey("savedStateRequestType")) {
    		loadListByType();
    	}
	}
	
	/**
	 * Builds and executes the request for the current page of groups
	 */
	public void loadListByType() {
		// Set before the request is sent so scroll callbacks cannot queue a duplicate page.
		is_loading_results = true;
		
		mStatusTextView.setText(R.string.loading);
		
		int request_type = getArguments().getInt("savedStateRequestType");
		
		// Setup Initial Parameters
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("page", String.valueOf(page_number));
		
		if (session_time != null) {
			parameters.put("session_time", session_time);
		}
		
		Request request = MWNRequestFactory.newRequest(request_type, parameters, false);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
		
		// Paging stays off until the response says whether another page exists.
		can_load_next_page = false;
		if (page_number == 1) {
			// The refresh spinner only appears for the first page. Later pages rely on the grid's
			// loading indicator.
			swipeLayout.setRefreshing(true);
		}
	}
	
	/**
	 * Refresh the grid with the loaded groups.
	 * Set the grid adapter to a GroupListAdapter, or show a status message if there are no groups.
	 */
	private void setGroupListAdapter() {
		// The playlist is cleared every time the grid content is rebuilt.
		mCallbacks.updatePlaylist(null);
		if (mGroupsList.size() > 0) {
			if (mListAdapter != null) {
	        	// The existing adapter is updated in place rather than replaced.
	        	mListAdapter.setListItems(mGroupsList);
			} else {
	        	mListAdapter = new GroupListAdapter(getActivity(),
	                    R.layout.list_item_story, mGroupsList, mImageLoader,
	                    mSpeedScrollListener);
	        	mGridView.setAdapter(mListAdapter);
			}
		} else {
			// An adapter already showing groups is given the empty list.
			if (mListAdapter != null) mListAdapter.setListItems(mGroupsList);
			mStatusTextView.setText(R.string.error_no_stories_available);
		}
	}
	
	public void removeGroupItem(Group groupItem) {
		if (mListAdapter != null) {
			mListAdapter.remove(groupItem);
			// When the last item is removed, the current page_number is requested again, not page
			// 1.
			if (mListAdapter.getAllItems().size() == 0) {
				loadListByType();
			} else {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sync the state of the GridView, action bar title and drawer selection upon 
	 * reloading from the Activity stack
	 */
	@Override
	public void syncState() {
		// The adapter is re-attached only when the grid was recreated without one. Only then is
		// the saved scroll state applied.
		if (mListAdapter != null && mGridView.getAdapter() == null) {
	        mGridView.setAdapter(mListAdapter);
	        if (state != null) {
	        	mGridView.onRestoreInstanceState(state);
	        }
		}
		
		// The host activity must be both an MWNActivity and an ActionBarActivity, or these casts
		// throw ClassCastException.
		MWNActivity mainActivity = (MWNActivity) getActivity();
		mainActivity.setRequestType(getArguments().getInt("savedStateRequestType"), getArguments());
		updateActionBarTitle(mainActivity);
		updateDrawerLayoutSelection((ActionBarActivity) getActivity());
	}
	
	private void updateActionBarTitle(MWNActivity mainActivity) {
		mainActivity.setActionBarTitle(getArguments().getString("stateTitle"));
	}
	
	private void updateDrawerLayoutSelection(ActionBarActivity mainActivity) {
		LeftDrawerListFragment ldlf = (LeftDrawerListFragment) mainActivity.getSupportFragmentManager()
				.findFragmentById(R.id.left_drawer);
		DrawerItem drawerItem = getArguments().getParcelable("stateDrawerItem");
		
		// Without a stored drawer item, one is built from the request arguments so it can be
		// matched in the drawer list.
		if (drawerItem == null) {
			
			drawerItem = new DrawerItem();
			drawerItem.id = getArguments().getInt("savedStateRequestTypeId");
			drawerItem.requestType = getArguments().getInt("savedStateRequestType");
			drawerItem.type = DrawerItem.NAVITEM;
		}
		
		// The lookup depends on DrawerItem equality. -1 means no matching entry.
		int listPosition = ldlf.mListAdapter.getPosition(drawerItem);
		if (listPosition > -1) {
			ldlf.setActivatedPosition(listPosition);
		} else {
			// When nothing matches, any checked drawer entry is unchecked so no entry appears
			// selected.
			int preselectedPosition = ldlf.getListView().getCheckedItemPosition();
			if (preselectedPosition != AdapterView.INVALID_POSITION) {
				ldlf.getListView().setItemChecked(preselectedPosition, false);
			}
		}
	}
	
	/**
	 * If a maintained request is still processing then return true. Otherwise false.
	 */
	private boolean isStreamLoading() {
		return is_loading_results;
	}
	
	/**
	 * Return whether additional pages remain for the given category.
	 */
	private boolean streamHasMoreResults() {
		return can_load_next_page;
	}
	
	private void loadMoreResults() {
		loadListByType();
	}
}
