/*
 * Wraps two DataDroid request operations that create and delete a user-to-provider link on the
 * server. Both nested classes are inner classes, so they read the UserManager that the outer
 * constructor takes from MWNRequestService, and an operation can only exist once a controller has
 * been built. Each one builds a NetworkConnection, attaches the current user's auth headers, runs
 * the call synchronously and returns a fresh Bundle holding the parsed reply as a "success"
 * boolean.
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
import com.elviren.lib.android.models.factory.UserToProviderFactory;
import com.elviren.lib.android.utilities.UserManager;

public class UserToProvidersController {
	private UserManager mUserManager;
	
	public class Create implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userToProvidersUrl());
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			// The caller's pre-built "post_data" string goes out as the POST body, and the
			// collection URL carries no id.
			networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			
            Bundle bundle = new Bundle();
            // The body is reduced to a single boolean, so only success or failure reaches the
            // caller, not any other reply content.
            bundle.putBoolean("success", UserToProviderFactory.parseResult(result.body));
            return bundle;
		}
		
	}
	
	public class Destroy implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			// The link id goes into the URL path, and it is not removed from the request data
			// before paramsMap() is read below, unlike the user operations in UsersController.
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userToProvidersUrl(request.getString("id")));
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			networkConnection.setMethod(NetworkConnection.Method.DELETE);
			networkConnection.setParameters(request.paramsMap());
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", UserToProviderFactory.parseResult(result.body));
            return bundle;
		}
		
	}
	
	public UserToProvidersController(MWNRequestService requestService) {
		mUserManager = requestService.getUserManager();
	}
}
