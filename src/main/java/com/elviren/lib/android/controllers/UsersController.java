/*
 * Holds DataDroid operations for the user resource: creating a user, syncing the account, updating
 * a user and fetching a user's story playlists. Create, SyncAccount and Update hand the parsed
 * user, built from both the response headers and the body, to UserManager.createOrUpdateAccount
 * and return the Bundle it gives back, so the local account follows the server's reply. Show
 * instead merges a parsed story list and request info into one Bundle. The inner classes share the
 * context and UserManager that the constructor sets once from MWNRequestService.
 */
package com.elviren.lib.android.controllers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.MWNRequestService;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.models.factory.RequestInfoJsonFactory;
import com.elviren.lib.android.models.factory.StoryListJsonFactory;
import com.elviren.lib.android.models.factory.UserJsonFactory;
import com.elviren.lib.android.utilities.UserManager;
import com.elviren.lib.android.utilities.Utils;

import java.util.HashMap;

public class UsersController {
	protected String TAG = this.getClass().getSimpleName();
	/**
	 * The request service itself, used for account storage and location lookups instead of the
	 * per-call context argument.
	 */
	private Context mContext;
	private UserManager mUserManager;
	
	public class Create implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.createUsersUrl());
			// No auth headers are set here, unlike in the other operations, so this call carries
			// no user credentials.
			networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			return UserManager.createOrUpdateAccount(mContext, UserJsonFactory.parseResult(result.headerMap, result.body));
		}
		
	}
	
	public class SyncAccount implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userUrl(request.getString("id")));
			// The id is dropped after it has gone into the URL path, so paramsMap() below is read
			// without it.
			request.removeFromRequestData("id");
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			
            HashMap<String, String> params = new HashMap<String, String>();
            params.putAll(request.paramsMap());
            // This is put after putAll, so it replaces any account_status the caller supplied.
            params.put("account_status", String.valueOf(1));
			networkConnection.setParameters(params);
			
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			return UserManager.createOrUpdateAccount(mContext, UserJsonFactory.parseResult(result.headerMap, result.body));
		}
		
	}
	
	public class Update implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userUrl(request.getString("id")));
			request.removeFromRequestData("id");
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			// The caller's "post_data" string goes out as a PUT body to this user's URL.
			networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.PUT);
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			return UserManager.createOrUpdateAccount(mContext, UserJsonFactory.parseResult(result.headerMap, result.body));
		}
		
	}
	
	public class Show implements RequestService.Operation {

		@Override
		public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
			NetworkConnection networkConnection = new NetworkConnection(context, MWN.userUrl(request.getString("id")));
			request.removeFromRequestData("id");
			networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
			
            // The parameters are copied into a new map so the switch can add keys without changing
            // the request.
            HashMap<String, String> params = new HashMap<String, String>();
            params.putAll(request.paramsMap());
            // Pick the story playlist from the request type
            switch(request.getRequestType()) {
            	// Each case except watch-later sets playlist unconditionally, replacing any caller
            	// value, and request types not listed here send the copied parameters unchanged.
            	case MWNRequestFactory.REQUEST_TYPE_TRENDING:
	                params.put("playlist", "6");
	                break;
	                
            	case MWNRequestFactory.REQUEST_TYPE_LATEST:
                	params.put("playlist", "7");
              		break;
            	
            	case MWNRequestFactory.REQUEST_TYPE_USER_LOCAL_HEADLINES:
            		params.put("playlist", "2");
            		// If no location is available, only the playlist is sent, and latitude and
            		// longitude are left out.
            		Location location = Utils.getLocation(mContext);
            		if(location != null) {
            			params.put("latitude", String.valueOf(location.getLatitude()));
            			params.put("longitude", String.valueOf(location.getLongitude()));
            		}
            		break;
            		
            	case MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER:
            		// A playlist the caller chose is kept, so "9" stays "9", and only when the key
            		// is absent does it default to "4".
            		if(!params.containsKey("playlist"))
            			params.put("playlist", "4");
            		break;
            		
            	case MWNRequestFactory.REQUEST_TYPE_USER_UNIVERSAL_HEADLINES:
            		params.put("playlist", "3");
            		break;
            		
            	case MWNRequestFactory.REQUEST_TYPE_USER_HISTORY:
            		params.put("playlist", "5");
            		break;
            }
			networkConnection.setParameters(params);
			
			NetworkConnection.ConnectionResult result = networkConnection.execute();
            Bundle bundle = new Bundle();
            // Both parsers read the same body, and Bundle.putAll overwrites, so a key produced by
            // both ends up with the request-info value.
            bundle.putAll(StoryListJsonFactory.parseResult(result.body));
            bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
            return bundle;
		}
		
	}
	
	public UsersController(MWNRequestService requestService) {
		// MWNRequestService is itself a Context, so it serves as the long-lived context for every
		// operation.
		mContext = requestService;
		mUserManager = requestService.getUserManager();
	}
}
