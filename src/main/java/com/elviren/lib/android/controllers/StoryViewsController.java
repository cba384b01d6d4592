/*
 * Records story views on the server. Create posts the request's post_data to the story-view URL,
 * and Update sends it with PUT to the URL for one view id. Both add the current user's auth
 * headers and return the Bundle that StoryViewJsonFactory builds from the reply.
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
import com.elviren.lib.android.models.factory.StoryViewJsonFactory;
import com.elviren.lib.android.utilities.UserManager;

public class StoryViewsController {
	
	  private UserManager mUserManager;
	  
	  public StoryViewsController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }
	  
	  public class Create implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		    	NetworkConnection networkConnection = new NetworkConnection(context, MWN.storyViewUrl());
		    	networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
		    	networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
		    	NetworkConnection.ConnectionResult result = networkConnection.execute();
		    	// The parser's Bundle is returned as is, with no request info merged in as the
		    	// list operations do.
		    	Bundle bundle = StoryViewJsonFactory.parseResult(result.body);
		    	return bundle;
		    }
	  }
	  
	  public class Update implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		    	NetworkConnection networkConnection = new NetworkConnection(context, MWN.storyViewUrl(request.getString("id")));
		    	// The id is used only in the URL. post_data stays in the request data and is read
		    	// on the next lines as the PUT body.
		    	request.removeFromRequestData("id");
		    	networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
		    	// PUT here instead of POST is the only difference from Create in how the body is
		    	// sent.
		    	networkConnection.setPostText(request.getString("post_data"),NetworkConnection.Method.PUT);
		    	NetworkConnection.ConnectionResult result = networkConnection.execute();
		    	Bundle bundle = StoryViewJsonFactory.parseResult(result.body);
		    	return bundle;
		    }
	  }

}
