/*
 * Builds and shows the navigation drawer for a signed-in user: a name or email header, personal
 * feeds with unread counts read from a content provider, followed channels and topics, fixed
 * channel-browsing rows and a trending row. On the first resume it builds the rows, sets up the
 * list and clicks a starting row chosen by the "landing_page" preference. It then routes a story
 * parcel or deep-link URI from the launching intent to the host's callbacks. Later resumes send an
 * account-info request; when a request this fragment tracks finishes, the rows are rebuilt one
 * second later and the previously checked row is checked again if it is still present. The host
 * must implement Callbacks, and refreshLayout and the delayed rebuild cast it to
 * StoryListActivity.
 */
package com.elviren.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.android.ui.adapters.DrawerListAdapter;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.SearchQuery;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.providers.MWNUsersContent;
import com.elviren.lib.android.ui.MWNListFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeftDrawerListFragment extends MWNListFragment {
	
	/**
	 * Row model behind the adapter, replaced as a whole by each drawerItems() call;
	 * onListItemClick indexes it by list position, so it must stay in step with the adapter's
	 * contents.
	 */
	public ArrayList<DrawerItem> mDrawerItems = new ArrayList<DrawerItem>();
	public DrawerListAdapter mListAdapter;
	/**
	 * Loaded in onCreate only when the host is a StoryListActivity, and reloaded before every
	 * rebuild; drawerItems dereferences it without a null check.
	 */
	User user;
	/**
	 * Kept from onCreate so that onResume can hand it to refreshLayout, where it decides whether
	 * the default row gets clicked.
	 */
	private Bundle savedInstanceState;
	
	ImageLoader mImageLoader;

	/**
	 * Runs the delayed rebuild posted in onRequestFinished; onPause and onDetach clear it, so a
	 * pending rebuild never runs after the fragment is paused or detached.
	 */
	private Handler mHandler;
	
	
	/**
	 * No-op host used before attach and after detach, so calls through mCallbacks never meet null.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		public void onItemSelected(int requestType, Bundle bundle) {}
        @Override
        public void onSubItemSelected(int requestType, Bundle bundle) {}
        @Override
    	public void onStoryLinkClicked(Bundle bundle) {}
    };
	
	/**
	 * Host contract: onItemSelected opens a top-level list, onSubItemSelected opens a channel's
	 * category or series, and onStoryLinkClicked opens a story whose number is under "id".
	 */
	public interface Callbacks {
	    public void onItemSelected(int requestType, Bundle bundle);
	    public void onSubItemSelected(int requestType, Bundle bundle);
	    public void onStoryLinkClicked(Bundle bundle);
	}
	
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Checking a row only shows as a selection because refreshLayout puts the list in
	 * single-choice mode.
	 */
	public void setActivatedPosition(int position) {
		getListView().setItemChecked(position, true);
	}
	
	@SuppressLint("DefaultLocale")
	public ArrayList<DrawerItem> drawerItems() {
		ContentResolver cr = getActivity().getContentResolver();
		
		ArrayList<DrawerItem> menu = new ArrayList<DrawerItem>();
		DrawerItem usersItem;
		Cursor usersHomeFeedCount=null;
		Cursor usersHeadlinesFeedCount=null;
		if (!user.missingToken()) {
			// The header shows the upper-cased name, else the upper-cased email, else a fixed
			// label.
			if (user.name!=null) {
				usersItem = new DrawerItem(-1, DrawerItem.HEADER, user.name.toUpperCase(), -1, -1, null);
				menu.add(usersItem.copy());
			} else if (user.email!=null) {
				usersItem = new DrawerItem(-1, DrawerItem.HEADER, user.email.toUpperCase(), -1, -1, null);
				menu.add(usersItem.copy());
			} else {
				usersItem = new DrawerItem(-1, DrawerItem.HEADER, getString(R.string.personal), -1, -1, null);
				menu.add(usersItem.copy());
			}
			int requestType = MWNRequestFactory.REQUEST_TYPE_USER_HOME;
			// When the count cursor has a row, its COUNT column becomes the Home badge; with no
			// cursor or no row, Home is built without a count.
			usersHomeFeedCount = cr.query(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, MWNUsersContent.UsersHomeFeedCount.PROJECTION, null, new String[] {}, null);
			if (usersHomeFeedCount != null) {
				if (usersHomeFeedCount.moveToNext()) {
					usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.home), requestType, R.drawable.ic_menu_home, null, usersHomeFeedCount.getInt(MWNUsersContent.UsersHomeFeedCount.Columns.COUNT.ordinal()));
				} else {
					usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.home), requestType, R.drawable.ic_menu_home, null);
				}
			} else {
				usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.home), requestType, R.drawable.ic_menu_home, null);
			}
			// Closed before the headlines query opens a second cursor.
			if (usersHomeFeedCount!=null) usersHomeFeedCount.close();
			menu.add(usersItem.copy());
			
			requestType = MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES;
			usersHeadlinesFeedCount = cr.query(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI, MWNUsersContent.UsersHeadlinesFeedCount.PROJECTION, null, new String[] {}, null);
			if (usersHeadlinesFeedCount != null) {
				if (usersHeadlinesFeedCount.moveToNext()) {
					usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.local_headlines), requestType, R.drawable.ic_action_location_found, null, usersHeadlinesFeedCount.getInt(MWNUsersContent.UsersHeadlinesFeedCount.Columns.COUNT.ordinal()));
				} else {
					usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.local_headlines), requestType, R.drawable.ic_action_location_found, null);
				}
			} else {
				usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.local_headlines), requestType, R.drawable.ic_action_location_found, null);
			}
			if (usersHeadlinesFeedCount!=null) usersHeadlinesFeedCount.close();
			menu.add(usersItem.copy());
			
			requestType = MWNRequestFactory.REQUEST_TYPE_USER_UNIVERSAL_HEADLINES;
			usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.headlines), requestType, R.drawable.ic_action_web_site, null);
			menu.add(usersItem.copy());
			
			
			requestType = MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER;
			usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.watch_later), requestType, R.drawable.ic_action_time, null);
			menu.add(usersItem.copy());
			
			requestType = MWNRequestFactory.REQUEST_TYPE_USER_HISTORY;
			usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.history), requestType, R.drawable.ic_action_collection, null);
			menu.add(usersItem.copy());

			
			
			// Subheader rows use id -1 and request type -1, so onListItemClick puts no "id" in the
			// bundle for them.
			usersItem = new DrawerItem(-1, DrawerItem.SUBHEADER, getString(R.string.followed_channels), -1, -1, null);
			menu.add(usersItem.copy());
			
			
			// A null providers list just yields no per-channel rows; each channel row opens its
			// channel.
			if (user!=null && !user.missingToken() && user.providers!=null) {
				for (Provider provider : user.providers) {
					menu.add(new DrawerItem(provider.id, DrawerItem.NAVITEM, provider.name, MWNRequestFactory.REQUEST_TYPE_PROVIDER,-1, provider.logo_url).copy());
				}
			}
			// The four channel-browse rows follow the followed channels and carry no id.
			menu.add(new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.local_channels), MWNRequestFactory.REQUEST_TYPE_PROVIDERS_LOCAL, R.drawable.ic_action_location_found, null).copy());
			menu.add(new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.national_channels), MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL, R.drawable.ic_action_web_site, null).copy());
			menu.add(new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.special_interest_channels), MWNRequestFactory.REQUEST_TYPE_PROVIDERS_SPECIAL_INTEREST, R.drawable.ic_action_gamepad, null).copy());
			menu.add(new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.search_channels), MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER, R.drawable.ic_action_search_holo_dark, null).copy());
			
			
			menu.add(new DrawerItem(-1, DrawerItem.SUBHEADER, getString(R.string.followed_topics), -1, -1, null).copy());
			// A null topics list yields no per-topic rows; each topic row opens its topic.
			if (user!=null && !user.missingToken() && user.topics!=null) {
				for (Topic topic : user.topics) {
					menu.add(new DrawerItem(topic.id, DrawerItem.NAVITEM, topic.title, MWNRequestFactory.REQUEST_TYPE_EDIT_TOPIC, -1, null).copy());
				}
			}
			menu.add(new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.new_topic), MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC, R.drawable.ic_action_new, null).copy());
			
			// Trending sits under its own header and is the last row.
			menu.add(new DrawerItem(-1, DrawerItem.HEADER, getString(R.string.lists_by_mwn), -1, -1, null).copy());
			requestType = MWNRequestFactory.REQUEST_TYPE_TRENDING;
			usersItem = new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.trending), requestType, R.drawable.ic_action_group, null);
			menu.add(usersItem.copy());
			
			
			
			
		}
		return menu;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void makeDefaultRequest() {
		// Needs more than one row, so it does nothing when drawerItems produced an empty list. The
		// preference is stored as a string and parsed, for example "3" selects Watch later.
		if (mDrawerItems.size() > 1) {
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			int startingPage = Integer.parseInt(sharedPref.getString("landing_page", "0"));
			
			// A saved home request type forces the home page
			if (getActivity().getIntent().getIntExtra("savedStateRequestType", -1) == MWNRequestFactory.REQUEST_TYPE_USER_HOME) {
				startingPage = 0;
			}
				
			// A preference outside 0 to 5 leaves position at 0, the header row. Each case looks up
			// the row with indexOf, using an item built with the same arguments that drawerItems
			// uses.
			int position = 0;
			switch (startingPage) {
			case 0:
				position = mDrawerItems.indexOf(new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.home), MWNRequestFactory.REQUEST_TYPE_USER_HOME, R.drawable.ic_menu_home, null));
			    break;
			case 1:
				position = mDrawerItems.indexOf(new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.local_headlines), MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES, R.drawable.ic_action_location_found, null));
			    break;
			case 2:
				position = mDrawerItems.indexOf(new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.headlines), MWNRequestFactory.REQUEST_TYPE_USER_UNIVERSAL_HEADLINES, R.drawable.ic_action_web_site, null));
			    break;
			case 3:
				position = mDrawerItems.indexOf(new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.watch_later), MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER, R.drawable.ic_action_time, null));
		        break;
			case 4:
				position = mDrawerItems.indexOf(new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.history), MWNRequestFactory.REQUEST_TYPE_USER_HISTORY, R.drawable.ic_action_collection, null));
		        break;
			case 5:
				position = mDrawerItems.indexOf(new DrawerItem(user.id, DrawerItem.NAVITEM, getString(R.string.trending), MWNRequestFactory.REQUEST_TYPE_TRENDING, R.drawable.ic_action_group, null));
		        break;
			}				
			
			// The programmatic click goes through onListItemClick, which clears any badge and
			// reports the row to the host before the intent's story or link is handled.
			getListView().performItemClick(mListAdapter.getView(position, null, null), position, mListAdapter.getItemId(position));
			if (getActivity().getIntent().hasExtra("story")) {
				((StoryListActivity)getActivity()).onItemSelected((Story) getActivity().getIntent().getParcelableExtra("story"));
			} else if (getActivity().getIntent().getData() != null) {
				Uri path = getActivity().getIntent().getData();
				// Path segments drive the routing. For example, "/Story/123-some-title" opens
				// story 123, and "/Channel/45-news-one/Category/7-sports" opens category 7 of
				// channel 45 titled "news one - sports ".
				List<String> pathParts = path.getPathSegments();
				Bundle args = new Bundle();
				if (pathParts.get(0).equals("Story") && pathParts.size() > 1) {
					// Only the digits before the first hyphen form the number; the rest of the
					// segment is a readable slug.
					args.putInt("id", Integer.parseInt(pathParts.get(1).split("-")[0]));
					mCallbacks.onStoryLinkClicked(args);
				} else if (pathParts.get(0).equals("Channel") && pathParts.size() > 1) {
					// Index 3 is read only when the path has more than three segments.
					if (pathParts.size() > 3 && pathParts.get(2).equals("Story")) {
						args.putInt("id", Integer.parseInt(pathParts.get(3).split("-")[0]));
						mCallbacks.onStoryLinkClicked(args);
						return;
					} else if (pathParts.size() > 3 && pathParts.get(2).equals("Category")) {
						String[] provider = pathParts.get(1).split("-");
						String providerId = provider[0];
						String title = "";
						// The slug words after the number are joined with spaces; each word leaves
						// a trailing space.
						for (int i = 1; i < provider.length; i++) {
							title += provider[i] + " ";
						}
						String[] category = pathParts.get(3).split("-");
						String categoryId = category[0];
						title += "- ";
						for (int i = 1; i < category.length; i++) {
							title += category[i] + " ";
						}
						args.putString("title", title);
						args.putInt("provider_id", Integer.parseInt(providerId));
						args.putInt("id", Integer.parseInt(categoryId));
						mCallbacks.onSubItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY, args);
						return;
					} else if (pathParts.size() > 3 && pathParts.get(2).equals("Series")) {
						// Parsed the same way as a category link, but reported with the group
						// request type.
						String[] provider = pathParts.get(1).split("-");
						String providerId = provider[0];
						String title = "";
						for (int i = 1; i < provider.length; i++) {
							title += provider[i] + " ";
						}
						String[] serie = pathParts.get(3).split("-");
						String serieId = serie[0];
						title += "- ";
						for (int i = 1; i < serie.length; i++) {
							title += serie[i] + " ";
						}
						args.putString("title", title);
						args.putInt("provider_id", Integer.parseInt(providerId));
						args.putInt("id", Integer.parseInt(serieId));
						mCallbacks.onSubItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP, args);
						return;
					}
					// A channel path with no recognized sub-path opens the channel itself, with
					// the same request type as the drawer's channel rows.
					String[] provider = pathParts.get(1).split("-");
					String providerId = provider[0];
					String title = "";
					for (int i = 1; i < provider.length; i++) {
						title += provider[i] + " ";
					}

					// The channel title keeps its trailing space, and the channel number goes
					// under "id" rather than "provider_id".
					args.putString("title", title);
					args.putInt("id", Integer.parseInt(providerId));
					mCallbacks.onItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER, args);
					return;
				} else if (pathParts.get(0).equals("search") || pathParts.get(0).equals("Search")) {
					// On Honeycomb and later, the platform parser supplies the query parameters.
					// Earlier releases split the raw query on "&" and "=", so values stay exactly
					// as they appear in the link, for example "search=news&city=Austin" gives the
					// keys search and city.
					if (Device.hasHoneycomb()) {
						for (String key: path.getQueryParameterNames()) {
							args.putString(key, path.getQueryParameter(key));
						}
					} else {
						String[] params = path.getQuery().split("&");
						for (String param : params) {
							String[] values = param.split("=");
							args.putString(values[0], values[1]);
						}
					}
					// The link's terms become the search list's query.
					args.putParcelable("searchQuery", new SearchQuery(SearchQuery.QUERY_TYPE_ALL, args.getString("search"),
							args.getString("country"), args.getString("state"), args.getString("city"), args.getString("zip"),
							args.getString("distance"), args.getString("network"), args.getString("category_id"),
							args.getString("category_name"), args.getString("provider"), args.getString("group")));
					// Keys missing from the link reach SearchQuery as null.
					mCallbacks.onItemSelected(MWNRequestFactory.REQUEST_TYPE_SEARCH_ALL, args);
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast at attach time so that no later callback goes to a host that cannot receive
		// it.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		
		mCallbacks = (Callbacks) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any other host leaves user unset until refreshLayout, which would then throw on its
		// cast.
		if (getActivity() instanceof StoryListActivity) {
			user = ((StoryListActivity)getActivity()).getUserManager().getUser(true);
		}
		this.savedInstanceState = savedInstanceState;
		mHandler = new Handler();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Restoring the no-op host and dropping pending runnables keeps the delayed rebuild from
		// touching a detached fragment.
		mCallbacks = sDummyCallbacks;
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// Home and Local headlines clicks also delete their count rows in the provider and hide
		// the badge in the clicked view.
		DrawerItem item = mDrawerItems.get(position);
		TextView itemIcon;
		
		switch(item.requestType) {
		case MWNRequestFactory.REQUEST_TYPE_USER_HOME:
            getActivity().getContentResolver().delete(MWNUsersContent.UsersHomeFeedCount.CONTENT_URI, null, null);
            itemIcon = (TextView) view.findViewById(R.id.navItemCount);
            itemIcon.setText(null);
			itemIcon.setVisibility(View.GONE);
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES:
            getActivity().getContentResolver().delete(MWNUsersContent.UsersHeadlinesFeedCount.CONTENT_URI, null, null);
            itemIcon = (TextView) view.findViewById(R.id.navItemCount);
            itemIcon.setText(null);
			itemIcon.setVisibility(View.GONE);
			break;
		default://do nothing
		}
		
		// The bundle always carries the row under "drawer_item" and its text under "title"; "id"
		// is added only for rows that have one.
		Bundle bundle = new Bundle();
		bundle.putParcelable("drawer_item", item);
		bundle.putString("title", item.text);
		
		if (item.id != -1) {
			bundle.putInt("id", item.id);
		}
		
		mCallbacks.onItemSelected(item.requestType, bundle);
		
		// Zeroing the count and notifying the adapter keeps the badge hidden when rows are
		// rebound; for example, Home with 3 unread drops to 0 after one click.
		if (item.count > 0) {
			item.count = 0;
			mListAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending rebuild so it does not run while the fragment is paused.
		mHandler.removeCallbacksAndMessages(null);
		
	}
	
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		super.onRequestConnectionError(request, statusCode);
		
		// Failed requests leave the tracking list, so it keeps only requests still in flight; the
		// same holds in the other error callbacks.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
		}
	}
	
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
		
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
		}
	}
	
	@Override
	public void onRequestDataError(Request request) {
		super.onRequestDataError(request);
		
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
		}
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		
		// Only requests sent by syncUserAccount are tracked, so other finished requests do not
		// trigger a rebuild.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
		
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The checked row is captured before the rebuild and looked up again
					// afterwards with getPosition, because its position may shift when channels or
					// topics change.
					int checkedItemPosition = getListView().getCheckedItemPosition();
					DrawerItem checkedItem = null;
					if (checkedItemPosition != -1 && mListAdapter!=null) {
						checkedItem = mListAdapter.getItem(checkedItemPosition);
					}
	
					if (mListAdapter!=null) {
						user = ((StoryListActivity)getActivity()).getUserManager().getUser(true);
						mDrawerItems = drawerItems();
						
						// Notifications are off while the adapter is cleared and refilled, so the
						// list redraws once at the end instead of once per row.
						mListAdapter.setNotifyOnChange(false);
						mListAdapter.clear();
						for (DrawerItem item : mDrawerItems) {
							mListAdapter.add(item);
						}
						mListAdapter.setNotifyOnChange(true);
						mListAdapter.notifyDataSetChanged();
					} else {
						// With no adapter yet, one is created over the new rows and installed.
						user = ((StoryListActivity)getActivity()).getUserManager().getUser(true);
						
						mDrawerItems = drawerItems();
						mListAdapter = new DrawerListAdapter(getActivity(), R.layout.list_item_drawer, mDrawerItems, mImageLoader, getListView());
						setListAdapter(mListAdapter);
					}
					
					if (checkedItem != null) {
						int itemPosition = mListAdapter.getPosition(checkedItem);
						if (itemPosition > -1) {
							setActivatedPosition(itemPosition);
						}
					}
				}
			}, 1000);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An empty row list means the layout was never built, or the user had no token, so a full
		// build runs; otherwise a user with a positive id is synced, and the finished request
		// triggers the rebuild.
		if (mDrawerItems.size() < 1) {
			refreshLayout(savedInstanceState);
		} else if (user!=null && user.id>0) {
			syncUserAccount();
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ListView listView = getListView();
		// Fading edges are turned off and the cache color hint matches the dark grey background.
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(false);
        
		listView.setBackgroundResource(R.color.dark_grey);
        listView.setCacheColorHint(getResources().getColor(R.color.dark_grey));
	}
	
	public void refreshLayout(Bundle savedInstanceState) {
		// Needs a StoryListActivity host, because the cast fails otherwise.
		user = ((StoryListActivity)getActivity()).getUserManager().getUser(true);
		
		mDrawerItems = drawerItems();
		
		ListView listView = getListView();
		listView.setDrawSelectorOnTop(false);
		listView.setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.zero_dp));
		TypedValue outValue = new TypedValue();
		// The theme's activatable background becomes the selector, so the checked row is drawn as
		// activated in single-choice mode.
		getActivity().getTheme().resolveAttribute(R.attr.activatableItemBackground, outValue, true);
		listView.setSelector(outValue.resourceId);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		mImageLoader = ImageLoader.getStoryImageLoader(getActivity(), getResources());
		
        mListAdapter = new DrawerListAdapter(getActivity(), R.layout.list_item_drawer, mDrawerItems, mImageLoader, listView);
        setListAdapter(mListAdapter);
        
        // The default row is clicked on a fresh start, or on a restore when the list has no
        // selection.
        if (mDrawerItems.size() > 1 && (savedInstanceState == null || 
        		getListView().getSelectedItemPosition() == -1)) {
                makeDefaultRequest();
        }
        
	}
	
	public void syncUserAccount() {
		// Sends the account-info request for the current user with this fragment as listener and
		// tracks it, so that onRequestFinished can recognise it and schedule the rebuild.
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("id", String.valueOf(user.id));
		
		Request request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_USER_ACCOUNT_INFO, mParams, false);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}
	

	

}
