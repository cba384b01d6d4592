/*
 * Posts the request's post_data to the story-share URL with the current user's auth headers and
 * discards the response.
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

public class StorySharesController {
	  private UserManager mUserManager;
	  
	  public StorySharesController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }
	  
	  public class Create implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		    	NetworkConnection networkConnection = new NetworkConnection(context, MWN.storyShareUrl());
		    	// The UserManager comes from the service at construction, and the user is looked
		    	// up anew on each execute.
		    	networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
		    	networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
		    	networkConnection.execute();
		    	// Returns null rather than a Bundle, so callers receive no parsed data. Only an
		    	// exception thrown by execute reaches them.
		    	return null;
		    }
		  }
}
