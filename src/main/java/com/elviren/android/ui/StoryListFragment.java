/*
 * Shows a paged list or grid of stories for the request type given in the fragment arguments, with
 * an optional provider header pinned above it. loadListByType builds the page parameters, sends a
 * request through the inherited request manager and records it in mRequestList. The finish and
 * error callbacks act only on requests still in that list. They merge replies into mStoriesList,
 * update the paging state (page_number, session_time, can_load_next_page) and redraw through
 * setStoryListAdapter, or through displayProviderHeader when a provider is known.
 * SpeedScrollListener asks for the next page near the end, measures scroll speed for the image
 * loader and moves the header with the list. The host activity must implement Callbacks, and the
 * list, provider and scroll position go through the instance state bundle.
 */
package com.elviren.android.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.android.ui.adapters.StoryListAdapter;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.providers.MWNUsersContent;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list fragment representing a list of Stories.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class StoryListFragment extends MWNFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Page to request next. It starts at 1 and onRefresh sets it back to 1; a reply that is not
     * the last page sets it to that reply's page number plus one. A reply that arrives while this
     * is 1 replaces the list instead of extending it.
     */
    private int page_number = 1;
    /**
     * Value returned with each reply and sent back with the following request; while it is null it
     * is left out of the parameters.
     */
    private String session_time = null;
    /**
     * Becomes true only when a reply reports that it is not the last page, and data or connection
     * errors set it to false; the scroll listener pages only while it is true.
     */
    private boolean can_load_next_page = false;
    /**
     * Set when a request is sent and cleared when it finishes or fails, so the scroll listener
     * does not send a second page request while one is pending.
     */
    private boolean is_loading_results = false;
    private SwipeRefreshLayout swipeLayout;
    private ImageLoader mImageLoader;
    private SpeedScrollListener mSpeedScrollListener;
    private TextView mStatusTextView;
    /**
     * Holds every page loaded so far; the adapter is built from it and the whole list is passed to
     * updatePlaylist.
     */
    private ArrayList<Story> mStoriesList = new ArrayList<Story>();
    private StoryListAdapter mListAdapter;
    /**
     * Taken from replies to the provider request types or from saved state; while it is non-null,
     * drawing goes through displayProviderHeader, which calls setStoryListAdapter only after
     * layout.
     */
    Provider mProvider;
    /**
     * Only one of mListView and mGridView is wired up, depending on which layout was inflated; the
     * grid flag records which one.
     */
    ListView mListView;
    GridView mGridView;
    FrameLayout mHeaderContainer;
    /**
     * Scroll position captured before a configuration change or state save; setStoryListAdapter
     * restores it only when it is above 0.
     */
    private int firstVisibleItem = 0;
    private int scrollTop = 0;
    /**
     * True when the inflated layout has no android.R.id.list and uses R.id.grid instead.
     */
    boolean grid;
    /**
     * Holds the no-op callbacks until onAttach and again after onDetach, so calls made while
     * detached do nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * No-op implementation used whenever no activity is attached.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Story story) {
        }

        public void updatePlaylist(ArrayList<Story> stories) {
        }
    };

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(Story story);

        /**
         * Receives the full accumulated story list on every redraw, including an empty one.
         */
        public void updatePlaylist(ArrayList<Story> stories);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StoryListFragment() {
    }

    /**
     * Fails with IllegalStateException when the activity does not implement Callbacks, so a
     * missing implementation shows up on attach instead of later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    /**
     * Turns the options menu on so that onOptionsItemSelected receives the refresh item; the host
     * must be an MWNActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((MWNActivity) getActivity()).reportAppIndex(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Don't initialize any UI until onviewcreated is called
        return inflater.inflate(R.layout.fragment_story_list, container, false);
    }

    /**
     * Has three cases. With saved state containing a list, it rebuilds from the bundle without a
     * network call. If the instance already holds stories, it redraws them. Otherwise it loads
     * only when the arguments carry a request type.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.bright_blue, R.color.accent_3, R.color.bright_blue, R.color.accent_3);
        mHeaderContainer = (FrameLayout) view.findViewById(R.id.header_container);
        mSpeedScrollListener = new SpeedScrollListener();
        //Lists depend on fragment type for id
        if (view.findViewById(android.R.id.list) != null) {
            grid = false;
            mListView = (ListView) view.findViewById(android.R.id.list);
            mListView.setEmptyView(view.findViewById(android.R.id.empty));
            mListView.setOnScrollListener(mSpeedScrollListener);
            mListView.setOnItemClickListener(this);
        } else {
            grid = true;
            mGridView = (GridView) view.findViewById(R.id.grid);
            mGridView.setEmptyView(view.findViewById(android.R.id.empty));
            mGridView.setOnScrollListener(mSpeedScrollListener);
            mGridView.setOnItemClickListener(this);
        }

        mStatusTextView = (TextView) view.findViewById(R.id.no_stories_status);
        mImageLoader = ImageLoader.getStoryImageLoader(getActivity(), getResources());
        // The list key is written only when an adapter existed at save time, so a fragment that
        // never drew anything falls through to the loading path.
        if (savedInstanceState != null && savedInstanceState.containsKey("stateStoriesArrayList")) {
            mStoriesList.addAll(savedInstanceState.<Story>getParcelableArrayList("stateStoriesArrayList"));
            mProvider = savedInstanceState.getParcelable("stateProvider");
            firstVisibleItem = savedInstanceState.getInt("stateFirstVisibleItem", 0);
            scrollTop = savedInstanceState.getInt("stateScrollTop", 0);
            // With a provider, the adapter is set from the header's pre-draw listener once the
            // header height is known.
            if (mProvider != null) {
                displayProviderHeader(mProvider);
            } else {
                setStoryListAdapter();
            }
        } else {
            // Here the instance kept its stories while its view was rebuilt, so no request is
            // needed.
            if (mStoriesList.size() > 0) {
                if (mProvider != null) {
                    displayProviderHeader(mProvider);
                } else {
                    setStoryListAdapter();
                }
            } else {
                // Without a request type nothing is requested, and the status text stays as the
                // layout defines it.
                if (getArguments().containsKey("savedStateRequestType")) {
                    loadListByType();
                }
            }
        }
    }


    /**
     * Pushes the request type and arguments to the host, then updates the title and drawer
     * selection; onResume calls it each time the fragment comes back.
     */
    @Override
    public void syncState() {
        MWNActivity activity = (MWNActivity) getActivity();
        activity.setRequestType(getArguments().getInt("savedStateRequestType"), getArguments());
        updateActionBarTitle(activity);
        updateDrawerLayoutSelection(activity);
    }

    /**
     * Reads the scroll position from the old views, inflates the layout again into the existing
     * root so resources for the new configuration decide between list and grid, rewires the
     * listeners and redraws while keeping the same adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (grid) {
            firstVisibleItem = mGridView.getFirstVisiblePosition();
            View v = mGridView.getChildAt(0);
            // The first child's top is its pixel offset from the list top. For example, a row
            // scrolled 40 px past the top gives -40, and setSelectionFromTop later uses that value
            // for list layouts.
            scrollTop = (v == null) ? 0 : v.getTop();
        } else {
            firstVisibleItem = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup parent = (ViewGroup) getView();
        View view = inflater.inflate(R.layout.fragment_story_list, parent, false);
        // Old children are removed before the new layout is added, so later lookups through parent
        // find only the new views.
        parent.removeAllViews();
        parent.addView(view);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.bright_blue, R.color.accent_3, R.color.bright_blue, R.color.accent_3);
        mHeaderContainer = (FrameLayout) parent.findViewById(R.id.header_container);
        if (parent.findViewById(android.R.id.list) != null) {
            grid = false;
            mListView = (ListView) parent.findViewById(android.R.id.list);
            mListView.setEmptyView(parent.findViewById(android.R.id.empty));
            mListView.setOnScrollListener(mSpeedScrollListener);
            mListView.setOnItemClickListener(this);
        } else {
            grid = true;
            mGridView = (GridView) parent.findViewById(R.id.grid);
            mGridView.setEmptyView(parent.findViewById(android.R.id.empty));
            mGridView.setOnScrollListener(mSpeedScrollListener);
            mGridView.setOnItemClickListener(this);
        }

        mStatusTextView = (TextView) parent.findViewById(R.id.no_stories_status);

        if (mProvider != null) {
            displayProviderHeader(mProvider);
        } else {
            setStoryListAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncState();
    }

    /**
     * Resets paging so that the request goes out as page 1 without session_time, and the reply
     * then replaces the current stories.
     */
    @Override
    public void onRefresh() {
        page_number = 1;
        session_time = null;
        // A reply still due for a later page is ignored from here on.
        mRequestList.clear();
        loadListByType();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles only the refresh item here; every other item goes to the superclass, and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                onRefresh();
                break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Sets seek_to on the story returned by the adapter before handing it to the host.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Story storyItem = mListAdapter.getItem(position);
        storyItem.seek_to = 0;  //Initialize seekto position to start
        mCallbacks.onItemSelected(storyItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses the stateTitle argument as the action bar title.
     */
    private void updateActionBarTitle(MWNActivity activity) {
        activity.setActionBarTitle(getArguments().getString("stateTitle"));
    }

    /**
     * Finds the drawer entry for this list. It uses the stateDrawerItem argument or, when that is
     * absent, builds a NAVITEM from the request type id and type. The left drawer fragment must be
     * a LeftDrawerListFragment.
     */
    private void updateDrawerLayoutSelection(ActionBarActivity activity) {
        LeftDrawerListFragment drawer = (LeftDrawerListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.left_drawer);
        DrawerItem drawerItem = getArguments().getParcelable("stateDrawerItem");
        if (drawerItem == null) {
            drawerItem = new DrawerItem();
            drawerItem.id = getArguments().getInt("savedStateRequestTypeId");
            drawerItem.requestType = getArguments().getInt("savedStateRequestType");
            drawerItem.type = DrawerItem.NAVITEM;
        }

        // A position of -1 means the adapter holds no matching entry.
        int position = drawer.mListAdapter.getPosition(drawerItem);
        // Set the drawer to activate selected position
        if (position > -1) {
            drawer.setActivatedPosition(position);
        } else {
            //Some list types are not in the drawer list
            //Uncheck currently checked, if applicable
            int current = drawer.getListView().getCheckedItemPosition();
            // INVALID_POSITION means nothing is checked, so there is nothing to clear.
            if (current != AdapterView.INVALID_POSITION) {
                drawer.getListView().setItemChecked(current, false);
            }
        }
    }

    /**
     * This helper and the two below wrap the paging state for SpeedScrollListener.
     */
    private boolean isStreamLoading() {
        return is_loading_results;
    }

    private boolean streamHasMoreResults() {
        return can_load_next_page;
    }

    private void loadMoreResults() {
        loadListByType();
    }

    /**
     * Sends the request for the current page. For the default case with page_number 3, a stored
     * session_time and id argument 42, the parameters become page "3", session_time and id "42".
     * The provider types add provider_id as well.
     */
    public void loadListByType() {
        // Set before sending, so a scroll event during the request cannot start a duplicate.
        is_loading_results = true;
        mStatusTextView.setText(R.string.loading);
        int requestType = getArguments().getInt("savedStateRequestType");
        Request getStories;

        HashMap<String, String> ps = new HashMap<String, String>();
        ps.put("page", String.valueOf(page_number));
        // session_time is null on the first load and after a refresh, so only later pages carry
        // it.
        if (session_time != null) ps.put("session_time", session_time);

        switch (requestType) {
            case MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY:
                // A channel's category or series also sends the provider id. Missing arguments are sent as "-1".
                ps.put("provider_id", String.valueOf(getArguments().getInt("savedStateRequestTypeProviderId", -1)));
                ps.put("id", String.valueOf(getArguments().getInt("savedStateRequestTypeId", -1)));
                break;
            case MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP:
                ps.put("provider_id", String.valueOf(getArguments().getInt("savedStateRequestTypeProviderId", -1)));
                ps.put("id", String.valueOf(getArguments().getInt("savedStateRequestTypeId", -1)));
                break;
            default:
                ps.put("id", String.valueOf(getArguments().getInt("savedStateRequestTypeId", -1)));
        }

        if (page_number == 1) {
            // start swipe refresh animation if at first page (which will always be on refresh)
            swipeLayout.setRefreshing(true);
        }

        getStories = MWNRequestFactory.newRequest(requestType, ps, false);
        mRequestManager.execute(getStories, this);
        // The request is tracked after it is executed, and every result callback ignores requests
        // missing from this list.
        mRequestList.add(getStories);
    }

    /**
     * Only stops the spinner, untracks the request and clears the loading flag. can_load_next_page
     * and the status text stay as they were, so a later scroll can request the same page again.
     */
    @Override
    public void onRequestCustomError(Request request, Bundle errorBundle) {
        super.onRequestCustomError(request, errorBundle);
        if (mRequestList.contains(request)) {
            swipeLayout.setRefreshing(false);
            mRequestList.remove(request);
            is_loading_results = false;
        }
    }

    /**
     * Shows the parsing error, turns paging off and hides the last child currently on screen; acts
     * only on tracked requests.
     */
    @Override
    public void onRequestDataError(Request request) {
        super.onRequestDataError(request);
        if (mRequestList.contains(request)) {
            // Stop refresh indicator
            swipeLayout.setRefreshing(false);
            // Remove from the request queue
            mRequestList.remove(request);
            mStatusTextView.setText(R.string.error_parsing_stories);
            //Icky repeat stuff
            is_loading_results = false;
            can_load_next_page = false;
            if (grid) {
                View lastChild = mGridView.getChildAt(mGridView.getChildCount() - 1);
                if (lastChild != null) {
                    lastChild.setVisibility(View.GONE);
                }
            } else {
                View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
                if (lastChild != null) {
                    lastChild.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does the same clean-up as a data error, but the message depends on the status code.
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        super.onRequestConnectionError(request, statusCode);
        if (mRequestList.contains(request)) {
            // Stop refresh indicator
            swipeLayout.setRefreshing(false);
            // Remove from the request queue
            mRequestList.remove(request);
            // For -1 it shows the poor-connection text. A 401 leaves the status text unchanged.
            // Any other code builds a message, for example 500 gives http_error_1 + " 500" +
            // http_error_2, two line breaks and the support text.
            if (statusCode == -1)
                mStatusTextView.setText(R.string.error_poor_data_connection);
            else if (statusCode != 401)
                mStatusTextView.setText(getString(R.string.http_error_1)
                        + " "
                        + String.valueOf(statusCode)
                        + getString(R.string.http_error_2)
                        + getString(R.string.linebreak)
                        + getString(R.string.linebreak)
                        + getString(R.string.support_email));
            //Icky repeat stuff
            is_loading_results = false;
            can_load_next_page = false;
            if (grid) {
                View lastChild = mGridView.getChildAt(mGridView.getChildCount() - 1);
                if (lastChild != null) {
                    lastChild.setVisibility(View.GONE);
                }
            } else {
                View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
                if (lastChild != null) {
                    lastChild.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles a tracked reply. A missing story list resends the same request; otherwise the
     * stories are merged, type-specific state is updated, the view is redrawn and paging is
     * advanced or closed.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        super.onRequestFinished(request, resultData);
        // If this is a response to one of our requests
        if (mRequestList.contains(request)) {
            // Stop refresh indicator
            swipeLayout.setRefreshing(false);
            mRequestList.remove(request);

            // no data was parsed, retry
            ArrayList<Story> reply = resultData.<Story>getParcelableArrayList("com.elviren.android.extra.storiesList");
            // A null list means nothing was parsed. The same Request object is executed again and
            // tracked again, so its reply passes the membership check.
            if (reply == null) {
                // retry
                mRequestManager.execute(request, this);

                // Add the new request to the queue
                mRequestList.add(request);
            } else {
                // Only page 1 clears the old results. After a refresh page 1 replaces the list,
                // and page 2 or later appends to it.
                if (mStoriesList.size() > 0 && page_number == 1) {
                    mStoriesList.clear(); //clear previous results on refresh
                }
                mStoriesList.addAll(resultData.<Story>getParcelableArrayList("com.elviren.android.extra.storiesList"));

                // Provider types store the provider shown in the header; the two user feed types
                // update their cached top story.
                switch (request.getRequestType()) {
                    case MWNRequestFactory.REQUEST_TYPE_PROVIDER:
                    case MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY:
                    case MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP:
                        mProvider = resultData.getParcelable("com.elviren.android.extra.provider");
                        break;
                    case MWNRequestFactory.REQUEST_TYPE_USER_HOME:  //first page of simplified Home users feed
                        // clear current notification
                        NotificationManager manager = (NotificationManager) getActivity()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels the notification with id 0.
                        manager.cancel(0);
                        if (!mStoriesList.isEmpty()) {
                            Story firstStory = mStoriesList.get(0);
                            //Check if top story the same as cached for this user. If not, replace
                            Cursor cursor = getActivity().getContentResolver().query(MWNUsersContent.UsersHomeFeed.CONTENT_URI,
                                    MWNUsersContent.UsersHomeFeed.PROJECTION,
                                    "_id = ?",
                                    new String[]{String.valueOf(firstStory.id)},
                                    null);
                            // A cursor with no rows means the current top story is not cached. The
                            // table is cleared and the new top story is inserted, so it holds one
                            // row.
                            if (cursor != null && !cursor.moveToFirst()) {
                                getActivity().getContentResolver()
                                        .delete(MWNUsersContent.UsersHomeFeed.CONTENT_URI, null, null); //Clear old
                                getActivity().getContentResolver().insert(MWNUsersContent.UsersHomeFeed.CONTENT_URI,
                                        firstStory.toContentValues()); //insert new
                            }
                            if (cursor != null) cursor.close();
                            // The count table is cleared on every non-empty reply of this type,
                            // and each check uses element 0 of the whole accumulated list, so
                            // replies for later pages compare the same top story.
                            getActivity().getContentResolver().delete(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, null, null); //Reset Count to 0
                        }
                        break;
                    case MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES: //first page of simplified headlines user feed
                        if (!mStoriesList.isEmpty()) {
                            Story firstStory = mStoriesList.get(0);
                            //Check if top story the same as cached for this user. If not, replace
                            Cursor cursor = getActivity().getContentResolver().query(MWNUsersContent.UsersHeadlinesFeed.CONTENT_URI,
                                    MWNUsersContent.UsersHeadlinesFeed.PROJECTION,
                                    "_id = ?",
                                    new String[]{String.valueOf(firstStory.id)},
                                    null);
                            if (cursor != null && !cursor.moveToFirst()) {
                                getActivity().getContentResolver()
                                        .delete(MWNUsersContent.UsersHeadlinesFeed.CONTENT_URI, null, null); //Clear old
                                getActivity().getContentResolver().insert(MWNUsersContent.UsersHeadlinesFeed.CONTENT_URI,
                                        firstStory.toContentValues()); //insert new
                            }
                            if (cursor != null) cursor.close();
                            // Clears the headlines count table on every non-empty reply, as for
                            // the home feed.
                            getActivity().getContentResolver().delete(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI, null, null); //Reset Count to 0
                        }
                        break;
                    default:
                }

                // Redraws with the header when a provider is known, whether it came from this
                // reply or an earlier one.
                if (mProvider != null) {
                    displayProviderHeader(mProvider);
                } else {
                    setStoryListAdapter();
                }

                is_loading_results = false;

                // Replaced on every reply; if the reply has no session time this becomes null and
                // the next request leaves it out.
                session_time = resultData.getString("com.elviren.android.extra.sessionTime");
                can_load_next_page = !resultData.getBoolean("com.elviren.android.extra.lastPage", true); //null value for initial load defaults to can't load
                if (can_load_next_page) {
                    // When the reply reports page "2", the next request asks for page 3.
                    page_number = Integer.parseInt(resultData.getString("com.elviren.android.extra.pageNumber")) + 1;
                } else {
                    // On the last page, the last on-screen child is hidden, as the error paths
                    // also do.
                    if (grid) {
                        View lastChild = mGridView.getChildAt(mGridView.getChildCount() - 1);
                        if (lastChild != null) {
                            lastChild.setVisibility(View.GONE);
                        }
                    } else {
                        View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
                        if (lastChild != null) {
                            lastChild.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves only when an adapter exists: the adapter's items, the provider (which may be null) and
     * the scroll position that onViewCreated restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save listed items and all state
        if (mListAdapter != null) {
            outState.putParcelableArrayList("stateStoriesArrayList", mListAdapter.getAllItems());
            outState.putParcelable("stateProvider", mProvider);
            if (grid) {
                firstVisibleItem = mGridView.getFirstVisiblePosition();
                View v = mGridView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
                outState.putInt("stateFirstVisibleItem", firstVisibleItem);
                outState.putInt("stateScrollTop", scrollTop);
            } else {
                firstVisibleItem = mListView.getFirstVisiblePosition();
                View v = mListView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
                outState.putInt("stateFirstVisibleItem", firstVisibleItem);
                outState.putInt("stateScrollTop", scrollTop);
            }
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

    /**
     * Shared with the adapter, which receives it in setStoryListAdapter. Speed is measured in rows
     * per second, from the time between changes of the first visible row.
     */
    public class SpeedScrollListener implements AbsListView.OnScrollListener {
        /*
        * The following Scroll Listener 1) tracks scrolling to toggle loading screen on
        * reaching end 2) tracks and reports scroll speed, intended for image loading queue
        * */
        private int previousFirstVisibleItem = 0;
        private long previousEventTime = 0, currTime = 0;
        private long timeToScrollOneElement;
        private double speed = 0;

        public double getSpeed() {
            return this.speed;
        }

        /**
         * Runs on every scroll callback and does three things: it updates the speed, may start the
         * next page request and moves the header.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            /* TRACK SCROLL SPEED */
            if (previousFirstVisibleItem != firstVisibleItem) {
                currTime = System.currentTimeMillis();
                timeToScrollOneElement = currTime - previousEventTime;
                // If the first visible row changes 250 ms after the previous change, the speed is
                // 1/250*1000 = 4.0. On the first change previousEventTime is 0, so the interval is
                // the whole clock value and the speed is close to 0. Two changes in the same
                // millisecond divide by zero and give Infinity.
                speed = ((double) 1 / timeToScrollOneElement) * 1000;

                previousFirstVisibleItem = firstVisibleItem;
                previousEventTime = currTime;
            }
            /* TRIGGER REFRESH */
            if (!isStreamLoading()) {
                if (streamHasMoreResults()) {
                    // Loads when the visible range reaches the second-to-last row or further. For
                    // example, first 15, visible 10 and total 26 gives 25 >= 25. A
                    // visibleItemCount of 0 before layout is skipped.
                    if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        loadMoreResults();
                    }
                }
            }
            /* HANDLE AFFIXED HEADER */
            if (mHeaderContainer.isShown()) {
                /* This is where the header is positioned. */
                if (grid && mGridView.getChildAt(0) != null) {
                    // At rest the first child's top equals the padding top, which includes the
                    // header height, so the translation is 0. Scrolling up by 50 px moves the
                    // header up by 50 px with the content. A zero-duration animator sets the
                    // property at once.
                    ObjectAnimator.ofFloat(mHeaderContainer, "translationY", (mGridView.getChildAt(0).getTop() - mGridView.getPaddingTop())).setDuration(0).start();
                } else if (!grid && mListView.getChildAt(0) != null) {
                    ObjectAnimator.ofFloat(mHeaderContainer, "translationY", (mListView.getChildAt(0).getTop() - mListView.getPaddingTop())).setDuration(0).start();
                }
            }
        }

        /**
         * Pull to refresh is off while the user touches or flings. A fling also pauses thumbnail
         * loading, and the idle state turns loading back on.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            /* PAUSE IMAGE THREAD ON FAST SCROLL */
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                //disable pull to refresh
                swipeLayout.setEnabled(false);
                // disable thumbnail load
                mImageLoader.stopProcessingQueue();
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                //disable pull to refresh
                swipeLayout.setEnabled(false);
            } else {
                // A non-zero header translation means the list is not at its top, so refresh stays
                // off until the list returns there.
                if (mHeaderContainer.isShown() && mHeaderContainer.getTranslationY() != 0) {
                    swipeLayout.setEnabled(false);
                } else {
                    swipeLayout.setEnabled(true);
                }
                //reenable thumbnail load
                mImageLoader.startProcessingQueue();
            }
        }

        /**
         * Reports the same state as streamHasMoreResults, for code that holds this listener.
         */
        public boolean shouldShowLoadingIndicator() {
            return streamHasMoreResults();
        }
    }

    //Shows the loaded stories, or a status message when there are none
    final void setStoryListAdapter() {
        // Notify the active callbacks interface that the playlist has changed
        mCallbacks.updatePlaylist(mStoriesList);

        // A non-empty list reuses the adapter if there is one, or creates it the first time. After
        // a configuration change the new view has no adapter, so it gets the existing one.
        if (mStoriesList.size() > 0) {
            if (mListAdapter != null) {
                mListAdapter.setListItems(mStoriesList);
                mListAdapter.setIsGrid(grid);
            } else {
                mListAdapter = new StoryListAdapter(getActivity(),
                        R.layout.list_item_story,
                        mStoriesList,
                        mImageLoader,
                        mSpeedScrollListener, grid);
            }
            if (grid) {
                if (mGridView.getAdapter() == null)
                    mGridView.setAdapter(mListAdapter);
                // The grid restores only the row and the list also restores the pixel offset; a
                // saved first row of 0 leaves the view at its top.
                if (firstVisibleItem > 0)
                    mGridView.setSelection(firstVisibleItem);
            } else {
                if (mListView.getAdapter() == null)
                    mListView.setAdapter(mListAdapter);
                if (firstVisibleItem > 0)
                    mListView.setSelectionFromTop(firstVisibleItem, scrollTop);
            }
        } else {
            //No stories loaded
            if (getArguments().getInt("savedStateRequestType") == MWNRequestFactory.REQUEST_TYPE_USER_HOME)
                mStatusTextView.setText(R.string.error_no_stories_available_home);
            else if (getArguments().getInt("savedStateRequestType") == MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES)
                mStatusTextView.setText(R.string.error_no_stories_available_headlines);
            else if (getArguments().getInt("savedStateRequestType") == MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER)
                mStatusTextView.setText(R.string.error_no_stories_available_watch_later);
            else if (getArguments().getInt("savedStateRequestType") == MWNRequestFactory.REQUEST_TYPE_USER_HISTORY)
                mStatusTextView.setText(R.string.error_no_stories_available_history);
            else
                mStatusTextView.setText(R.string.error_no_stories_available);
        }

        ((StoryListActivity)getActivity()).showNavigationTutorial();
    }

    /**
     * Rebuilds the header for the given provider: logo, follow toggle, text fields and contact
     * buttons. After layout it pads the list by the header height and then draws the stories.
     */
    private void displayProviderHeader(final Provider provider) {
        // Clears the container first, so repeated calls do not stack headers.
        mHeaderContainer.removeAllViews();
        if (provider != null) {
            mHeaderContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View content = inflater.inflate(R.layout.list_header_provider, mHeaderContainer, false);
            ImageView providerImage = (ImageView) content.findViewById(R.id.header_provider_image);
            mImageLoader.get(provider.logo_url, providerImage);
            CheckBox followBtn = (CheckBox) content.findViewById(R.id.header_follow_provider);
            // The toggle starts in the user's current follow state, before the listener is
            // attached, so this initial setChecked does not report a change to the host.
            if (((MWNActivity) getActivity()).getUserManager().getUser(true).following(provider)) {
                followBtn.setChecked(true);
                followBtn.setText(R.string.following);
            } else {
                followBtn.setChecked(false);
                followBtn.setText(R.string.follow);
            }
            ((CheckBox) followBtn).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Tells the host about the change first and then updates the toggle label to
                // match.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((StoryListActivity) getActivity()).onProviderFollowedChange(provider, isChecked);
                    if (isChecked)
                        buttonView.setText(R.string.following);
                    else
                        buttonView.setText(R.string.follow);
                }
            });
            ((TextView) content.findViewById(R.id.header_provider_name)).setText(provider.name);
            ((TextView) content.findViewById(R.id.header_provider_location)).setText(provider.location);
            ((TextView) content.findViewById(R.id.header_provider_description)).setText(provider.description);

            // One listener serves the four buttons and picks the action by view id; ids not listed
            // do nothing.
            View.OnClickListener providerOptionsClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    switch (v.getId()) {
                        case R.id.call_button: {
                            intent.setAction(Intent.ACTION_DIAL);
                            // The dialer opens with the number filled in and does not place the
                            // call.
                            intent.setData(Uri.parse("tel:" + provider.phone));
                            startActivity(intent);
                            break;
                        }
                        case R.id.email_button: {
                            intent.setAction(Intent.ACTION_SENDTO); // action picks up mailto
                            // Uri.fromParts builds the mailto address, and the chooser lets the
                            // user pick the mail app.
                            intent.setData(Uri.fromParts("mailto", provider.email, null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Viewer Inquiry via My World News");
                            startActivity(Intent.createChooser(intent, "Email " + provider.name + "..."));
                            break;
                        }
                        case R.id.website_button: {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://" + provider.website));
                            startActivity(intent);
                            break;
                        }
                        case R.id.overflow_button: {
                            ((StoryListActivity)getActivity()).onProviderOptionsOverflowClicked(v, mProvider);
                            break;
                        }
                    }
                }
            };

            Button callButton = (Button) content.findViewById(R.id.call_button);
            // TextUtils.isEmpty treats null as empty, so a missing phone, email or website hides
            // its button.
            callButton.setVisibility(TextUtils.isEmpty(provider.phone) ? View.GONE : View.VISIBLE);
            callButton.setOnClickListener(providerOptionsClickListener);

            Button emailButton = (Button) content.findViewById(R.id.email_button);
            emailButton.setVisibility(TextUtils.isEmpty(provider.email) ? View.GONE : View.VISIBLE);
            emailButton.setOnClickListener(providerOptionsClickListener);

            Button webButton = (Button) content.findViewById(R.id.website_button);
            webButton.setVisibility(TextUtils.isEmpty(provider.website) ? View.GONE : View.VISIBLE);
            webButton.setOnClickListener(providerOptionsClickListener);
            ImageButton overflowButton = (ImageButton) content.findViewById(R.id.overflow_button);
            overflowButton.setOnClickListener(providerOptionsClickListener);

            // With only the status view in the container, getChildCount() - 1 is 0, so the header
            // goes in front of it.
            mHeaderContainer.addView(content, mHeaderContainer.getChildCount() - 1);//Insert header above error status
            // Providing a ViewTreeObserver
            final ViewTreeObserver vto = mHeaderContainer.getViewTreeObserver();
            // Only compute the header size once the view tree has been fully laid
            // out.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // Runs once per header build because it removes itself first; this is the first
                // point where the header's measured height is available.
                @Override
                public boolean onPreDraw() {
                    mHeaderContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The top padding is the header height plus ten_dp, so the first row starts
                    // just below the header. Overscroll is turned off for the list or grid.
                    final int height = mHeaderContainer.getHeight();
                    if (grid) {
                        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        mGridView.setPadding(mGridView.getPaddingLeft(), height
                                        + getResources().getDimensionPixelSize(R.dimen.ten_dp), mGridView.getPaddingRight(),
                                mGridView.getPaddingBottom());

                    } else {
                        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        mListView.setPadding(mListView.getPaddingLeft(), height
                                        + getResources().getDimensionPixelSize(R.dimen.ten_dp), mListView.getPaddingRight(),
                                mListView.getPaddingBottom());
                    }
                    // The adapter is set after the padding, so a restored selection uses the
                    // padded layout. Returning true lets the pending draw go ahead.
                    setStoryListAdapter();
                    return true;
                }
            });
        }
    }

    /**
     * Removes one story from the adapter; when that leaves the adapter empty it loads again with
     * the current page_number, otherwise it refreshes the view.
     */
    public void removeStoryItem(Story storyItem) {
        if (mListAdapter != null) {
            mListAdapter.remove(storyItem);
            if (mListAdapter.getAllItems().size() == 0) {
                loadListByType();
            } else {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
}
