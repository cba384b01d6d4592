/*
 * Adds and removes topics on the server and reports each outcome as a boolean under "success".
 * Create posts post_data to the topics URL. Destroy sends DELETE to the URL for one id, with the
 * request data as parameters. Both read auth headers through the UserManager taken from the
 * service at construction.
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
import com.elviren.lib.android.models.factory.TopicFactory;
import com.elviren.lib.android.utilities.UserManager;

public class TopicsController {
	  private UserManager mUserManager;
	  
	  public TopicsController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }
	  
	  public class Destroy implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		    	NetworkConnection networkConnection = new NetworkConnection(context, MWN.topicsUrl(request.getString("id")));
		    	networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
		    	// The method is set directly here because no body is posted. Create instead gets
		    	// POST through setPostText.
		    	networkConnection.setMethod(NetworkConnection.Method.DELETE);
		    	// paramsMap() is passed straight to setParameters, without the HashMap copy used
		    	// by the other operations.
		    	networkConnection.setParameters(request.paramsMap());
		    	NetworkConnection.ConnectionResult result = networkConnection.execute();
		    	Bundle bundle = new Bundle();
		    	// TopicFactory reduces the reply to one boolean. The Bundle holds nothing else, so
		    	// callers check only the "success" key.
		    	bundle.putBoolean("success", TopicFactory.parseResult(result.body));
		    	return bundle;
		    }
	  }
	  
	  public class Create implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		    	NetworkConnection networkConnection = new NetworkConnection(context, MWN.topicsUrl());
		    	networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
		    	networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
		    	NetworkConnection.ConnectionResult result = networkConnection.execute();
		    	Bundle bundle = new Bundle();
		    	bundle.putBoolean("success", TopicFactory.parseResult(result.body));
		    	return bundle;
		    }
	  }

}
