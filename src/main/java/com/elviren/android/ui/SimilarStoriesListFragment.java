/*
 * Shows a paged list of stories similar to the story passed in the fragment arguments under
 * "story", and draws that story in a fixed header above the list. loadList sends a request through
 * the inherited request manager and records it in mRequestList. The onRequest callbacks act only
 * on requests found in that list: they remove the request, stop the refresh spinner and update the
 * paging fields page_number, session_time, can_load_next_page and is_loading_results.
 * ScrollListener asks for the next page as the end of the list nears, while pull-to-refresh or the
 * refresh menu item starts again from page 1. Loaded stories and the scroll position go through
 * the instance-state bundle, and each load is handed to the hosting activity, which must implement
 * Callbacks.
 */
package com.elviren.android.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.android.ui.adapters.SmallStoryListAdapter;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SimilarStoriesListFragment extends MWNFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * The next page to request. It is reset to 1 on refresh and set to the returned page number
	 * plus one after a response that is not the last page; a value of 1 also means the next
	 * response replaces the list rather than appending to it.
	 */
	private int page_number = 1;
	/**
	 * Returned with each response and sent back with later page requests; it is cleared on refresh
	 * so page 1 is requested without it.
	 */
	private String session_time = null;
	/**
	 * Stays false until a response reports that it is not the last page; connection and data
	 * errors force it back to false, which stops paging on scroll.
	 */
	private boolean can_load_next_page = false;
	/**
	 * True while a request is in flight; onScroll checks it so that it does not start a second
	 * page load.
	 */
	private boolean is_loading_results = false;
	private ArrayList<Story> mStoriesList = new ArrayList<Story>();
	private ImageLoader imageLoader;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Together with scrollTop this holds the saved scroll position. setStoryListAdapter applies it
	 * once and then zeroes it.
	 */
	private int firstVisibleItem = 0;
	private int scrollTop = 0;
	private FrameLayout mHeaderContainer;
	private ScrollListener mScrollListener;
	private ListView mListView;
	private SmallStoryListAdapter mListAdapter;
	private TextView mStatusTextView;
	/**
	 * Starts as the no-op implementation, so calls made before onAttach or after onDetach do
	 * nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private Story mStory;

	public static interface Callbacks {
		public void updatePlaylist(ArrayList<Story> allItems);
		public void onItemSelected(Story story);
	}

	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void updatePlaylist(ArrayList<Story> allItems) {}
		
		@Override
		public void onItemSelected(Story story) {}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Attaching to an activity that does not implement Callbacks fails at once rather than at
		// the first callback.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// scrollTop is the offset of the first visible child's top edge, for example -40 when that
		// row is partly scrolled off. This relies on mListView having been set in onViewCreated.
		firstVisibleItem = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		scrollTop = (v == null) ? 0 : v.getTop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inform the framework that this fragment wants to receive the corresponding callbacks, for example: onCreateOptionsMenu(Menu, MenuInflater).
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_similar_stories_list, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Notify the active callbacks interface that an item has been selected.
		int pos = position - mListView.getHeaderViewsCount();
		mCallbacks.onItemSelected(mListAdapter.getItem(pos));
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

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		page_number = 1;
		session_time = null;
		loadList();
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		super.onRequestConnectionError(request, statusCode);
		// The base class may deliver results for requests this fragment did not start, and those
		// are ignored here.
		if (mRequestList.contains(request)) {
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);
			// A status code of -1 gets the poor-connection message. Any other code, such as 500,
			// is placed inside the HTTP error text followed by the support line.
			if (statusCode == -1) {
				mStatusTextView.setText(R.string.error_poor_data_connection);
			} else {
				String message = getString(R.string.http_error_1) + " " + String.valueOf(statusCode) + getString(R.string.http_error_2)
						+ getString(R.string.linebreak) + getString(R.string.linebreak) + getString(R.string.support_email);
				mStatusTextView.setText(message);
			}
			is_loading_results = false;
			can_load_next_page = false;
			// Hide the footer
			View footer = mListView.getChildAt(mListView.getChildCount() - 1);
			if (footer != null) {
				footer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
		// Unlike the other error handlers, this one leaves the status text and can_load_next_page
		// as they were.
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
			View footer = mListView.getChildAt(mListView.getChildCount() - 1);
			if (footer != null) {
				footer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		if (mRequestList.contains(request)) {
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);

			// On page 1 the old items are cleared first, so a refresh replaces the list instead of
			// appending duplicates.
			if (mStoriesList.size() > 0 && page_number == 1) {
		        mStoriesList.clear();
			}
			mStoriesList.addAll(resultData.<Story> getParcelableArrayList("com.elviren.android.extra.storiesList"));
			setStoryListAdapter();
			is_loading_results = false;
			session_time = resultData.getString("com.elviren.android.extra.sessionTime");
			// A missing lastPage flag defaults to true, which means no further pages will be
			// requested.
			can_load_next_page = (resultData.getBoolean("com.elviren.android.extra.lastPage", true)) ? false : true;
			if (can_load_next_page) {
				// The page number comes back as a string; for example, "2" sets page_number to 3
				// for the next request.
				page_number = Integer.parseInt(resultData.getString("com.elviren.android.extra.pageNumber")) + 1;
			} else {
				// Hide the footer
				View footer = mListView.getChildAt(mListView.getChildCount() - 1);
				if (footer != null) {
					footer.setVisibility(View.GONE);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is saved only after an adapter exists. Otherwise onViewCreated falls through to
		// loading from the arguments again.
		if (mListAdapter != null) {
			outState.putParcelableArrayList("stateStoriesArrayList", mListAdapter.getAllItems());
			outState.putParcelable("stateStory", mStory);
			firstVisibleItem = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
			outState.putInt("stateFirstVisibleItem", firstVisibleItem);
			outState.putInt("stateScrollTop", scrollTop);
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

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.bright_blue, R.color.accent_3, R.color.bright_blue, R.color.accent_3);

		mHeaderContainer = (FrameLayout) view.findViewById(R.id.header_container);

		mScrollListener = new ScrollListener();
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setEmptyView(view.findViewById(android.R.id.empty));
		mListView.setOnScrollListener(mScrollListener);
		mListView.setOnItemClickListener(this);
		
		mStatusTextView = (TextView) view.findViewById(R.id.no_stories_status);

		imageLoader = ImageLoader.getStoryImageLoader(getActivity(), getResources());
		
		
		// Setup
		if (savedInstanceState != null && savedInstanceState.containsKey("stateStoriesArrayList")) {
			// Restore the saved stories and scroll position
			mStoriesList.addAll(savedInstanceState.<Story> getParcelableArrayList("stateStoriesArrayList"));
			mStory = savedInstanceState.<Story> getParcelable("stateStory");
			firstVisibleItem = savedInstanceState.getInt("stateFirstVisibleItem", 0);
			scrollTop = savedInstanceState.getInt("stateScrollTop", 0);
			// The header is drawn before the adapter is set so that the list's top padding already
			// makes room for it.
			displayStoryHeader(mStory);
			setStoryListAdapter();
		} else if (mStoriesList.size() > 0) {
			// Stories are already loaded
			displayStoryHeader(mStory);
			// The view is being rebuilt while this instance still holds its stories, so no request
			// is needed.
			setStoryListAdapter();
		} else if (getArguments().containsKey("story")) {
			// Get Stories from API
			mStory = getArguments().getParcelable("story");
			displayStoryHeader(mStory);
			loadList();
		}
	}
	
	/**
	 * The activity receives mStoriesList itself before the header story is removed from it.
	 */
	private void setStoryListAdapter() {
		// Update Playlist
		mCallbacks.updatePlaylist(mStoriesList);
		// Set Playlist Adapter
		if (mStoriesList.size() > 0) {
			// Removes the story currently shown in the header so that it is not also listed among
			// the similar stories.
			if (mStoriesList.contains(mStory)) mStoriesList.remove(mStory);
			if (mListAdapter != null) {
				mListAdapter.setListItems(mStoriesList);
			} else {
				mListAdapter = new SmallStoryListAdapter(getActivity(), R.layout.list_item_story_small, mStoriesList, imageLoader, mScrollListener);
			}
			// The title header and the adapter are attached only once. The header is added before
			// setAdapter because older platform versions require that order.
			if (mListView.getAdapter() == null) {
				Resources res = getActivity().getResources(); 
				TextView title = new TextView(getActivity());
				title.setClickable(false);
				title.setText(res.getString(R.string.similar_stories).toUpperCase());
				title.setPadding(res.getDimensionPixelSize(R.dimen.ten_dp), res.getDimensionPixelSize(R.dimen.ten_dp), res.getDimensionPixelSize(R.dimen.ten_dp), res.getDimensionPixelSize(R.dimen.ten_dp));
				title.setTextColor(res.getColor(R.color.body_text_2));
				title.setBackgroundColor(res.getColor(android.R.color.white));
				// Passing false for isSelectable keeps the title from reacting to taps.
				mListView.addHeaderView(title, null, false);
				mListView.setAdapter(mListAdapter);
			}
			// Restores the saved scroll position once; position 0 is left alone.
			if (firstVisibleItem > 0) {
				mListView.setSelectionFromTop(firstVisibleItem, scrollTop); // Force the scroll location
				firstVisibleItem = 0;
			}
		} else {
			// With no stories, this text is what the list's empty view shows.
			mStatusTextView.setText(R.string.error_no_stories_available);
		}
	}
	
	private void displayStoryHeader(Story story) {
		// Any previous header is cleared first, so a repeated call shows only one story.
		mHeaderContainer.removeAllViews();
		if (story != null) {
			mHeaderContainer.setVisibility(View.VISIBLE);
			View header = getActivity().getLayoutInflater().inflate(R.layout.list_header_story, mHeaderContainer, false);
			((TextView) header.findViewById(R.id.header_title)).setText(getActivity().getString(R.string.just_watched).toUpperCase());
			final ImageView imageView = (ImageView) header.findViewById(R.id.story_image);
			imageLoader.get(story.thumbnail_url, imageView);
			((TextView) header.findViewById(R.id.story_title)).setText(story.title);
			((TextView) header.findViewById(R.id.story_provider_date)).setText(story.provider + " - " + story.locale_publish_date());
			// Insert the new header view and measure it
			mHeaderContainer.addView(header, mHeaderContainer.getChildCount() - 1);
			// The header is measured at exactly the screen width, with height mode 0
			// (unspecified), to get its natural height.
			header.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
			
			// Setup list paddings
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// Existing top padding that is already at least the header height is kept; otherwise
			// the header height is added. For example, padding 0 with a 200px header gives 200,
			// and calling again with padding 200 keeps 200.
			int padding = (mListView.getPaddingTop() >= header.getMeasuredHeight()) ? mListView.getPaddingTop() : header.getMeasuredHeight() + mListView.getPaddingTop();
			// Adjust the actual padding
			mListView.setPadding(mListView.getPaddingLeft(), padding, mListView.getPaddingRight(), mListView.getPaddingBottom());
		}
	}
	
	/**
	 * If removing the story leaves the adapter empty, the list reloads using the current
	 * page_number rather than resetting to page 1.
	 */
	public void removeStoryItem(Story story) {
		if (mListAdapter != null) {
			mListAdapter.remove(story);
			if (mListAdapter.getAllItems().size() == 0) {
				loadList();
			} else {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void syncState() {
		// The activity is assumed to be an MWNActivity; it is passed the request type and this
		// fragment's arguments.
		MWNActivity activity = (MWNActivity) getActivity();
		activity.setRequestType(MWNRequestFactory.REQUEST_TYPE_STORY, getArguments());
		updateActionBarTitle(activity);
		updateDrawerLayoutSelection(activity);
	}
	
	public void loadList() {
		mStatusTextView.setText(R.string.loading);
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("page", String.valueOf(page_number));
		if (session_time != null) extras.put("session_time", session_time);
		// mStory must already be set, either from the arguments or from saved state, before any
		// load.
		extras.put("id", String.valueOf(mStory.id));
		Request request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_STORY, extras, false);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
		is_loading_results = true;
		// The swipe spinner is shown only for the first page; later pages rely on the list footer.
		if (page_number == 1) swipeLayout.setRefreshing(true);
	}

	private void updateActionBarTitle(MWNActivity activity) {
		activity.setActionBarTitle(getArguments().getString("stateTitle"));
	}
	
	private void updateDrawerLayoutSelection(ActionBarActivity activity) {
		// Clears any checked item in the left drawer's list.
		LeftDrawerListFragment leftDrawerListFragment = (LeftDrawerListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		int position = leftDrawerListFragment.getListView().getCheckedItemPosition();
		if (position != ListView.INVALID_POSITION) {
			leftDrawerListFragment.getListView().setItemChecked(position, false);
		}
	}
	
	public class ScrollListener implements AbsListView.OnScrollListener {
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull more results if the user is scrolling past screen
			if (!isStreamLoading() && streamHasMoreResults() && visibleItemCount != 0) {
				// Loads when the last visible row is at or past the second-to-last item, header
				// included. For example, first 5, visible 6 and total 12 gives 11 >= 11, so a load
				// starts.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					loadMoreResults();
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Pause thumbnail loading if the user is actively scrolling
			if (scrollState == SCROLL_STATE_FLING) {
				imageLoader.stopProcessingQueue();
			} else {
				imageLoader.startProcessingQueue();
			}
		}
		
		/**
		 * The adapter receives this listener and can use it to decide whether to show the loading
		 * row; the result follows can_load_next_page.
		 */
		public boolean shouldShowLoadingIndicator() {
			return streamHasMoreResults();
		}
	}
	
	private boolean streamHasMoreResults() {
		return can_load_next_page;
	}

	private boolean isStreamLoading() {
		return is_loading_results;
	}
	
	private void loadMoreResults() {
		loadList();
	}

}
