/*
 * Provides DataDroid request operations that create and delete a user-to-story link on the server.
 * The nested inner classes share the UserManager that the outer constructor pulls from
 * MWNRequestService, and they use it to attach the current user's auth headers. Each operation
 * runs its NetworkConnection synchronously and copies every entry of UserToStoryFactory's parsed
 * result into the returned Bundle. Callers therefore get whatever keys that parser produces rather
 * than a single success flag.
 */
package com.elviren.lib.android.controllers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.elviren.lib.android.MWNRequestService;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.models.factory.UserToStoryFactory;
import com.elviren.lib.android.utilities.UserManager;

public class UserToStoriesController {
	private UserManager mUserManager;
	
	public class Create implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userToStoriesUrl());
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			// The body is the caller's "post_data" string, and no id goes into the URL for a
			// create.
			networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			
            Bundle bundle = new Bundle();
            bundle.putAll(UserToStoryFactory.parseResult(result.body));
            return bundle;
		}
		
	}
	
	public class Destroy implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userToStoriesUrl(request.getString("id")));
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			networkConnection.setMethod(NetworkConnection.Method.DELETE);
			// The id sits in the URL path and is not removed from the request data before
			// paramsMap() is read here.
			networkConnection.setParameters(request.paramsMap());
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			
            Bundle bundle = new Bundle();
            bundle.putAll(UserToStoryFactory.parseResult(result.body));
            return bundle;
		}
		
	}
	
	public UserToStoriesController(MWNRequestService requestService) {
		mUserManager = requestService.getUserManager();
	}
}
