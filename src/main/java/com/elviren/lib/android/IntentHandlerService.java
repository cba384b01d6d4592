/*
 * Background service that acts on notification actions carrying a Story. It can queue an
 * add-to-watch-later request and, for both supported actions, makes sure the story is present in
 * the local home-feed table. It is started, not bound; for the watch-later action it stays alive
 * until the request manager calls back, and every callback stops it. Other action codes, including
 * a missing one, stop it at once.
 */
package com.elviren.lib.android;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.elviren.android.ElviRenApp;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.providers.MWNUsersContent;
import com.elviren.lib.android.utilities.UserManager;

import java.util.HashMap;

public class IntentHandlerService extends Service implements
		RequestManager.RequestListener {
	
	public static final String INTENT_TYPE = "com.elviren.intentType";
	public static final int WATCH_LATER_INTENT = 1;
	public static final int DISMISS_NOTIFICATION_INTENT = 2;

	private Story mStory;
	private MWNRequestManager mRequestManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; work arrives only through onStartCommand.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mRequestManager = MWNRequestManager.from(this);
		getUserManager();
	}
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// All four listener callbacks stop the service, so it ends on success or on any error of
		// the queued request.
		stopSelf();
	}
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		stopSelf();
	}
	@Override
	public void onRequestDataError(Request request) {
		stopSelf();
	}
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		stopSelf();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent; that case does
		// nothing and does not stop the service.
		if(intent != null) {
			int type = intent.getIntExtra(INTENT_TYPE, 0);
			mStory = intent.getParcelableExtra("story");
			HashMap<String, String> params = new HashMap<String, String>();
			Request request;
			switch (type) {
			case WATCH_LATER_INTENT:
				NotificationManager notificationManager =
					    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the notification posted with id 0 before handing off the request.
				notificationManager.cancel(0);
				params.put("story_id", String.valueOf(mStory.id));
				// Sent as a POST, so story_id goes into the encoded post_data rather than onto the
				// request directly; only the key "id" is kept separate.
				request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_ADD_WATCH_LATER, params, true);
				Cursor cursor = getContentResolver().query(
						MWNUsersContent.UsersHomeFeed.CONTENT_URI,
						MWNUsersContent.UsersHomeFeed.PROJECTION, "_id = ?",
						new String[]{String.valueOf(mStory.id)}, null);
				// If the story has no row in the home feed, the whole table is cleared and the
				// story is inserted as its sole row.
				if (cursor != null
						&& !cursor.moveToFirst()) {
					getContentResolver().delete(
							MWNUsersContent.UsersHomeFeed.CONTENT_URI, null, null);
					getContentResolver().insert(
							MWNUsersContent.UsersHomeFeed.CONTENT_URI,
							mStory.toContentValues());
				}
				if (cursor != null) {
					cursor.close();
				}
				// The service is its own listener, so its lifetime ends in one of the callbacks.
				mRequestManager.execute(request, this);
				break;
			case DISMISS_NOTIFICATION_INTENT:
				cursor = getContentResolver().query(
						MWNUsersContent.UsersHomeFeed.CONTENT_URI,
						MWNUsersContent.UsersHomeFeed.PROJECTION, "_id = ?",
						new String[]{String.valueOf(mStory.id)}, null);
				if (cursor != null
						&& !cursor.moveToFirst()) {
					getContentResolver().delete(
							MWNUsersContent.UsersHomeFeed.CONTENT_URI, null, null);
					getContentResolver().insert(
							MWNUsersContent.UsersHomeFeed.CONTENT_URI,
							mStory.toContentValues());
				}
				if (cursor != null) {
					cursor.close();
				}
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
		}
		return Service.START_STICKY;
	}
	public UserManager getUserManager() {
		return ElviRenApp.getUserManager(this);
	}
}
