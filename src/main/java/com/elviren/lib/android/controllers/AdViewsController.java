/*
 * Sends one authenticated POST to the ad-view URL and reports nothing back. The Update operation
 * is an inner class so it can read the UserManager that the constructor takes from the owning
 * MWNRequestService.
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
import com.elviren.lib.android.utilities.UserManager;

public class AdViewsController {
	
	private UserManager mUserManager;
	
	  public AdViewsController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }
	  
	  public class Update implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		    	NetworkConnection networkConnection = new NetworkConnection(context, MWN.adViewUrl(null));
		    	networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
		    	networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
		    	networkConnection.execute();
		    	// The response body is ignored and null is returned, so callers get no result
		    	// bundle. Only an exception thrown by execute reaches them.
		    	return null;
		    }
		  }
}
