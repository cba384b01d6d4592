package com.elviren.android;

import android.app.Application;
import android.content.Context;

import com.elviren.lib.android.utilities.UserManager;
import com.google.android.gms.analytics.Tracker;
import com.google.sample.castcompanionlibrary.a.j;

import java.util.HashMap;

/**
 * The application: it holds the analytics trackers, the cast manager and the user manager that
 * the whole app shares.
 */
public class ElviRenApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private j mCastManager;
	private UserManager mUserManager;

	public synchronized Tracker getTracker(TrackerName trackerName) {
		Tracker tracker = mTrackers.get(trackerName);
		if (tracker == null) {
			tracker = new Tracker();
			mTrackers.put(trackerName, tracker);
		}
		return tracker;
	}

	/**
	 * The cast manager, whose cast screens open the given activity.
	 */
	public static j getCastManager(Context context, Class<?> targetActivity) {
		ElviRenApp app = (ElviRenApp) context.getApplicationContext();
		synchronized (app) {
			if (app.mCastManager == null) {
				app.mCastManager = new j(app);
			}
			return app.mCastManager;
		}
	}

	public static UserManager getUserManager(Context context) {
		ElviRenApp app = (ElviRenApp) context.getApplicationContext();
		synchronized (app) {
			if (app.mUserManager == null) {
				app.mUserManager = new UserManager(app);
			}
			return app.mUserManager;
		}
	}
}
