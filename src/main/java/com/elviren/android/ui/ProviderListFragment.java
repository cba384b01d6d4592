/*
 * Shows a paged grid of providers for the request type stored in the fragment arguments, and
 * passes selections and follow changes to the host activity through Callbacks. loadListByType
 * builds a request from page_number and session_time and records it in mRequestList. The onRequest
 * callbacks act only on requests still in that list, so onRefresh clearing the list makes late
 * replies ignored. A successful reply replaces the list (page 1) or extends it, rebuilds the
 * adapter and sets the next page. SpeedScrollListener calls loadListByType again when the grid
 * nears its end, no load is running and more pages remain.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.android.ui.adapters.ProviderListAdapter;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ProviderListFragment extends MWNFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener { 
	
	/**
	 * Page to request next. onRefresh resets it to 1, and a reply with more pages sets it to that
	 * reply's page plus one, so a reply for page 3 makes it 4.
	 */
	private int page_number = 1;
	/**
	 * Value from the last reply, sent back as "session_time" with later page requests; while null
	 * the parameter is left out of the request.
	 */
	private String session_time = null;
    /**
     * True only after a reply whose lastPage extra is present and false; data and connection
     * errors set it false, which stops scroll-triggered loading.
     */
    private boolean can_load_next_page = false;
    /**
     * Set by loadListByType and cleared when a tracked request ends, so scrolling cannot start a
     * second page request while one is pending.
     */
    private boolean is_loading_results = false;
    private boolean isStreamLoading() {
    	return is_loading_results;
    }
	private boolean streamHasMoreResults() {
       	return can_load_next_page;
    }
    
	/**
	 * Backing list handed to the adapter; a page 1 reply clears it before adding, and later pages
	 * append to it.
	 */
	private ArrayList<Provider> mProvidersList;
	private ProviderListAdapter mListAdapter;
	private GridView mGridView;

    private TextView mStatusTextView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Grid scroll state captured in onPause; syncState reapplies it only when the grid had no
     * adapter attached.
     */
    private Parcelable state;
    private ImageLoader mImageLoader;

    private SpeedScrollListener mSpeedScrollListener; 
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		// Callback for when a provider has been selected.
		public void onItemSelected(Provider providerPressed);

        /** Callback for when a provider's follow state has changed. (followed=true when it became followed, false when it became not followed)*/
        public void onProviderFollowedChange(Provider provider, boolean followed);

        public void updatePlaylist(ArrayList<Story> stories);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(Provider providerPressed) {
		}

        @Override
        public void onProviderFollowedChange(final Provider provider, final boolean followed) {

        }

		@Override
		public void updatePlaylist(ArrayList<Story> stories) {
		}
	};
	/**
	 * Holds the dummy while detached, so calls made then do nothing instead of failing on null.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ProviderListFragment() {
		// Created with the instance rather than the view, so providers already loaded are reused
		// when the view is recreated (second branch in onViewCreated).
		mProvidersList = new ArrayList<Provider>();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(
				R.layout.fragment_provider_list, container, false);
    }

	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.bright_blue, R.color.accent_3,
                R.color.bright_blue, R.color.accent_3);
        
        mSpeedScrollListener = new SpeedScrollListener();
        mGridView = (GridView) view.findViewById(R.id.grid);
        mGridView.setEmptyView(view.findViewById(android.R.id.empty));
        mGridView.setOnScrollListener(mSpeedScrollListener);
        mGridView.setOnItemClickListener(this);

        mStatusTextView = (TextView) view.findViewById(R.id.no_providers_status);
		
        mImageLoader = ImageLoader.getStoryImageLoader(getActivity(), getResources());
        
		// A saved bundle wins first, then providers this instance already holds, and only when
		// neither exists does a fresh load start; without a "savedStateRequestType" argument
		// nothing loads.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("stateProvidersArrayList")) {
			mProvidersList = ((ArrayList<Provider>) savedInstanceState
					.<Provider>getParcelableArrayList("stateProvidersArrayList"));
			setProviderListAdapter();
		} else if (mProvidersList.size() > 0) {
			setProviderListAdapter();
		} else if (getArguments().containsKey("savedStateRequestType")) {
			loadListByType();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        state = mGridView.onSaveInstanceState();
    }

	@Override
	public void onResume() {
		super.onResume();
		syncState();
	}

	/**
	 * Reattaches the adapter and saved scroll position only if the grid lost its adapter, then
	 * reports the request type and arguments to the activity and updates the title and drawer; the
	 * host must be both an MWNActivity and an ActionBarActivity.
	 */
	@Override
	public void syncState() {
		if (mListAdapter != null) {
			if (mGridView.getAdapter() == null) {
				mGridView.setAdapter(mListAdapter);
				if (state != null) {
					mGridView.onRestoreInstanceState(state);
				}
			}
		}

		MWNActivity activity = (MWNActivity) getActivity();
		activity.setRequestType(
				getArguments().getInt("savedStateRequestType"),
				getArguments());
		updateActionBarTitle(activity);
		updateDrawerLayoutSelection((ActionBarActivity) activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without an adapter nothing is saved, and onViewCreated then falls back to held providers
		// or a new load.
		if (mListAdapter != null) {
			outState.putParcelableArrayList("stateProvidersArrayList",
						mListAdapter.getAllItems());
		}
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time so every later mCallbacks call reaches a real implementation.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mCallbacks.onItemSelected(mListAdapter.getItem(position));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh: {
			onRefresh();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
    public void onRefresh() {
		// Paging restarts at page 1 with no session time, so the next reply replaces the list
		// instead of appending.
		page_number = 1;
		session_time = null;
		// A reply still due for a later page is ignored from here on.
		mRequestList.clear();
		loadListByType();
    }
	
	private void updateActionBarTitle(MWNActivity activity) {
		activity.setActionBarTitle(getArguments().getString("stateTitle"));
	}

	private void updateDrawerLayoutSelection(ActionBarActivity activity) {
		LeftDrawerListFragment leftDrawerFragment = (LeftDrawerListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.left_drawer);

		DrawerItem selectedDrawerItem = getArguments().getParcelable(
				"stateDrawerItem");
		// Without a stored drawer item, builds one with id -1 and the current request type so the
		// drawer adapter can be asked for a matching entry.
		if (selectedDrawerItem == null) {
			selectedDrawerItem = new DrawerItem();
			selectedDrawerItem.id = -1;
			selectedDrawerItem.requestType = getArguments().getInt(
					"savedStateRequestType");
			selectedDrawerItem.type = DrawerItem.NAVITEM;
		}

		int selectedItem = leftDrawerFragment.mListAdapter.getPosition(selectedDrawerItem);
		// When no drawer entry matches, the currently checked one is unchecked so no entry appears
		// selected.
		if (selectedItem > -1) {
			leftDrawerFragment.setActivatedPosition(selectedItem);
		} else {
			int checkedItemPosition = leftDrawerFragment.getListView().getCheckedItemPosition();
			if (checkedItemPosition != ListView.INVALID_POSITION) {
				leftDrawerFragment.getListView().setItemChecked(checkedItemPosition, false);
			}
		}
	}

	public void loadListByType() {
		is_loading_results = true;
		mStatusTextView.setText(R.string.loading);
		int requestType = getArguments().getInt("savedStateRequestType");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Page number goes as a string; session_time is added only after a reply supplied one.
		parameters.put("page" , String.valueOf(page_number));
		if (session_time != null) {
			parameters.put("session_time", session_time);
		}
		Request request = MWNRequestFactory.newRequest(requestType, parameters, false);
		mRequestManager.execute(request, this);
		// Tracking the request lets the reply callbacks recognise it; anything removed from this
		// list by onRefresh is ignored when it answers.
		mRequestList.add(request);
		// The swipe spinner is shown only for first-page loads, not for scroll-triggered pages.
		if (page_number == 1) {
			swipeLayout.setRefreshing(true);
		}
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		// Replies for requests no longer tracked are dropped without touching the list or views.
		if (mRequestList.contains(request)) {
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);

			// A first-page reply replaces the list; later pages keep what was loaded.
			if (mProvidersList.size() > 0 && page_number == 1) {
				mProvidersList.clear();
			}
			// Local channels with neither a location nor a zip code come back without a list.
			if (resultData.containsKey("com.elviren.android.extra.providersList"))
			mProvidersList.addAll( (ArrayList<Provider>) resultData
					.<Provider>getParcelableArrayList("com.elviren.android.extra.providersList"));

			setProviderListAdapter();
			
			is_loading_results = false;
			
			session_time = resultData.getString("com.elviren.android.extra.sessionTime");
			// lastPage defaults to true when absent, so a reply without the flag ends paging.
			can_load_next_page = !resultData.getBoolean("com.elviren.android.extra.lastPage", true);
			
			if (can_load_next_page) {
				// Whenever lastPage is false the pageNumber extra must be a numeric string,
				// otherwise parseInt throws here.
				page_number = Integer.parseInt(resultData.getString("com.elviren.android.extra.pageNumber"))+1;
			}
			else {
				// With no further pages, the grid's last child is hidden as the load-more view;
				// null when the grid has no children.
				View loadMoreView = mGridView.getChildAt(mGridView.getChildCount() - 1);
				if (loadMoreView != null)  {
					loadMoreView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Clears the host's playlist, then reuses or creates the adapter for a non-empty list; an
	 * empty list only sets the status text and leaves any existing adapter as it was.
	 */
	private void setProviderListAdapter() {
		mCallbacks.updatePlaylist(null);
		if (mProvidersList.size() > 0) {
			if (mListAdapter != null) {
				mListAdapter.setListItems(mProvidersList);
			} else {
				mListAdapter = new ProviderListAdapter(getActivity(), R.layout.list_item_provider, mProvidersList, mImageLoader, mSpeedScrollListener);
			    mGridView.setAdapter(mListAdapter);
			}
		} else {
			mStatusTextView.setText(R.string.error_no_stories_available);
		}
	}
	
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
		if (mRequestList.contains(request)) {
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);
			// Unlike the other error paths, can_load_next_page stays as it was, so further
			// scrolling may request the same page again.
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
			View loadMoreView = mGridView.getChildAt(mGridView.getChildCount() - 1);
			if (loadMoreView != null)  {
				loadMoreView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		super.onRequestConnectionError(request, statusCode);
		if (mRequestList.contains(request)) {
			swipeLayout.setRefreshing(false);
			mRequestList.remove(request);

			// A status of -1 is shown as a poor connection; any other code is shown in the HTTP
			// error text.
			if (statusCode == -1) {
				mStatusTextView.setText(R.string.error_poor_data_connection);
			} else {
				// For status 500 the text is http_error_1, a space, "500", http_error_2, two line
				// breaks and the support contact string.
				String errorText = getString(R.string.http_error_1) + " "
						+ String.valueOf(statusCode)
						+ getString(R.string.http_error_2)
						+ getString(R.string.linebreak)
						+ getString(R.string.linebreak)
						+ getString(R.string.support_email);
				mStatusTextView.setText(errorText);
			}
			is_loading_results = false;
			can_load_next_page = false;
			View loadMoreView = mGridView.getChildAt(mGridView.getChildCount() - 1);
			if (loadMoreView != null)  {
				loadMoreView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Tracks scroll speed in items per second and drives paging. Each change of first visible item
	 * sets speed to 1000 divided by the milliseconds since the last change, so a 250 ms gap gives
	 * 4.0; the first change measures from time 0, giving a speed near zero.
	 */
	public class SpeedScrollListener implements AbsListView.OnScrollListener {
		
		private int previousFirstVisibleItem = 0;
		private long previousEventTime = 0;
		private double speed = 0;

		private long currTime;

		private long timeToScrollOneElement;
		
		public double getSpeed() {
			return speed;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (this.previousFirstVisibleItem != firstVisibleItem){
				currTime = System.currentTimeMillis();
				timeToScrollOneElement = currTime - previousEventTime;

				// Double arithmetic means a 0 ms gap yields Infinity rather than throwing.
				speed = ((double)1 / timeToScrollOneElement) * 1000;

				previousFirstVisibleItem = firstVisibleItem;
				previousEventTime = currTime;
			}
			// Loads the next page once the visible range reaches within one item of the end: with
			// 20 items, first 15 and 5 visible, 20 >= 19 triggers it; a zero visible count before
			// layout is skipped.
			if (!isStreamLoading() 
					&& streamHasMoreResults()
					&& visibleItemCount != 0 
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				loadMoreResults();
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading pauses during a fling and resumes in any other scroll state.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mImageLoader.stopProcessingQueue();
			} else {
				mImageLoader.startProcessingQueue();
			}
			
		}
		
		public boolean shouldShowLoadingIndicator() {
			return streamHasMoreResults();
		}

	}
	
	/**
	 * Uses the page_number set by the last successful reply.
	 */
	private void loadMoreResults() {
		loadListByType(); 
	}


	
}
