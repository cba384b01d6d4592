/*
 * DataDroid request service that maps each integer request type from MWNRequestFactory to a
 * controller operation, running at most three at once. Before choosing, it blocks for up to about
 * three seconds waiting for a user token, unless the request is authentication or new-user
 * creation. Many screen-loading types also record an analytics screen view as they are mapped. The
 * UserManager is created lazily and shared by all lookups in this service instance.
 */
package com.elviren.lib.android;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elviren.android.ElviRenApp;
import com.elviren.lib.android.controllers.AdViewsController;
import com.elviren.lib.android.controllers.CategoriesController;
import com.elviren.lib.android.controllers.GroupsController;
import com.elviren.lib.android.controllers.ProvidersController;
import com.elviren.lib.android.controllers.SessionsController;
import com.elviren.lib.android.controllers.StaticController;
import com.elviren.lib.android.controllers.StoriesController;
import com.elviren.lib.android.controllers.StorySharesController;
import com.elviren.lib.android.controllers.StoryViewsController;
import com.elviren.lib.android.controllers.TopicsController;
import com.elviren.lib.android.controllers.UserToProvidersController;
import com.elviren.lib.android.controllers.UserToStoriesController;
import com.elviren.lib.android.controllers.UsersController;
import com.elviren.lib.android.utilities.UserManager;

public class MWNRequestService extends RequestService {
	/**
	 * Created on first use by getUserManager; onCreate forces that early.
	 */
	protected UserManager mUserManager;
	protected String TAG = getClass().getSimpleName();

	private void trackPage(String pageName) {
		// The named tracker keeps the screen name, so later hits from it are tagged with this page
		// until another call changes it.
		Tracker t = ((ElviRenApp) getApplication()).getTracker(ElviRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(pageName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected int getMaximumNumberOfThreads() {
		// Caps how many requests DataDroid runs in parallel worker threads; any more wait for a
		// free thread.
		return 3;
	}

	@Override
	public Operation getOperationForType(int requestType) {
		// These two types run without waiting; all others poll for a token first.
		if (requestType != MWNRequestFactory.REQUEST_TYPE_AUTHENTICATION &&
				requestType != MWNRequestFactory.REQUEST_TYPE_NEW_USER) {
			int time = 0;
			// Polls every 500 ms at most 6 times, about 3 seconds in all; if the token is still
			// null, the operation is chosen anyway.
			while (getUserManager().getUser(false).token == null &&
					time < 6) {
				try {
					Thread.sleep(500);
					time++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Stays null for any type with no case below.
		Operation operation = null;
		switch (requestType) {
		case MWNRequestFactory.REQUEST_TYPE_AUTHENTICATION:
			operation = new SessionsController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_NEW_USER:
			operation = new UsersController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_UPDATE_USER:
			operation = new UsersController(this).new Update();
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_ACCOUNT_INFO:
			operation = new UsersController(this).new SyncAccount();
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_CATEGORY:
			operation = new UsersController(this).new Show();
			break;
		// Several list types map to the same UsersController Show operation and differ here only
		// by the screen name tracked.
		case MWNRequestFactory.REQUEST_TYPE_USER_HOME:
			// Tracking happens during the lookup, before the operation runs, so a screen view is
			// counted even if the request later fails.
			trackPage("Home");
			operation = new UsersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES:
			trackPage("Local Headlines");
			operation = new UsersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER:
			trackPage("Watch Later");
			operation = new UsersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_UNIVERSAL_HEADLINES:
			trackPage("Headlines");
			operation = new UsersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_USER_HISTORY:
			trackPage("History");
			operation = new UsersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_LOCAL:
			trackPage("Local Channels");
			operation = new ProvidersController(this).new Index();
			break;
		case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL:
			trackPage("National Channels");
			operation = new ProvidersController(this).new Index();
			break;
		case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_SPECIAL_INTEREST:
			trackPage("Special Interest Channels");
			operation = new ProvidersController(this).new Index();
			break;
		case MWNRequestFactory.REQUEST_TYPE_PROVIDER:
			trackPage("Channel");
			operation = new ProvidersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP:
			trackPage("Channel Series");
			operation = new GroupsController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY:
			trackPage("Channel Category");
			operation = new CategoriesController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_STORY:
			trackPage("Story");
			operation = new StoriesController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_TRENDING:
			trackPage("Trending");
			operation = new UsersController(this).new Show();
			break;
		// Unlike the provider category type, plain category maps to the same operation without
		// recording a screen view.
		case MWNRequestFactory.REQUEST_TYPE_CATEGORY:
			operation = new CategoriesController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_LATEST:
			trackPage("Latest");
			operation = new UsersController(this).new Show();
			break;
		case MWNRequestFactory.REQUEST_TYPE_ADD_WATCH_LATER:
			operation = new UserToStoriesController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_REMOVE_WATCH_LATER:
			operation = new UserToStoriesController(this).new Destroy();
			break;
		case MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER:
			operation = new UserToProvidersController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER:
			operation = new UserToProvidersController(this).new Destroy();
			break;
		case MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC:
			operation = new TopicsController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_DELETE_TOPIC:
			operation = new TopicsController(this).new Destroy();
			break;
		case MWNRequestFactory.REQUEST_TYPE_AD_VIEW:
			operation = new AdViewsController(this).new Update();
			break;
		case MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW:
			operation = new StoryViewsController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_UPDATE_STORY_VIEW:
			operation = new StoryViewsController(this).new Update();
			break;
		case MWNRequestFactory.REQUEST_TYPE_STORY_SHARE:
			operation = new StorySharesController(this).new Create();
			break;
		case MWNRequestFactory.REQUEST_TYPE_SEARCH_ALL:
			trackPage("Search");
			operation = new StaticController(this).new Search();
			break;
		// Provider searches reuse the Index operation that the three provider list types use.
		case MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER:
			trackPage("Search Channels");
			operation = new ProvidersController(this).new Index();
			break;
		case MWNRequestFactory.REQUEST_TYPE_SEARCH_GROUP:
			trackPage("Search Series");
			operation = new GroupsController(this).new Index();
			break;

		case MWNRequestFactory.REQUEST_TYPE_SEARCH_STORY:
			trackPage("Search Stories");
			operation = new StoriesController(this).new Index();
			break;
		// Types with no case, such as REQUEST_TYPE_EDIT_TOPIC, reach here and return null.
		default:
			break;
		}

		return operation;
	}

	/**
	 * Lazily creates one UserManager per service instance and reuses it for later token checks.
	 */
	public UserManager getUserManager() {
		if (mUserManager == null) {
			mUserManager = new UserManager(this);
		}
		return mUserManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Builds the UserManager up front so the first request's token poll does not have to
		// create it.
		getUserManager();
	}

	@Override
	protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
		return super.onCustomRequestException(request, exception);
	}

}
