/*
 * Fetches the stories of one category from the server and returns them as a Bundle. The
 * constructor keeps the service's UserManager, and the inner Show operation reads it for auth
 * headers on each call. Show picks the URL by request type and strips the values used in the URL
 * from the request data. It then sends what remains as parameters and merges the story list and
 * request info parsed from one response body.
 */
package com.elviren.lib.android.controllers;

import android.content.Context;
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
import com.elviren.lib.android.utilities.UserManager;

import java.util.HashMap;

public class CategoriesController {
	  /**
	   * Taken from the service once at construction. Each execute asks it for the user again
	   * rather than caching headers.
	   */
	  private UserManager mUserManager;
	  
	  public CategoriesController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }
	  
	  /**
	   * Fetches one category's stories. A category request builds the URL from "id" alone; a
	   * channel's category request builds it from "provider_id" plus "id".
	   */
	  public class Show implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		      NetworkConnection networkConnection = null;

		      switch (request.getRequestType()) {
		        case MWNRequestFactory.REQUEST_TYPE_CATEGORY:
		          networkConnection = new NetworkConnection(context, MWN.categoryUrl(request.getString("id")));
		          // The removal must come before paramsMap() is copied further down. A removal
		          // after the copy would not change the map already handed to setParameters.
		          request.removeFromRequestData("id");
		          break;
		        case MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY:
		        	networkConnection = new NetworkConnection(context, MWN.categoryUrl(request.getString("provider_id"), request.getString("id")));
		        	request.removeFromRequestData("provider_id");
		        	request.removeFromRequestData("id");
		        	break;
		        default:
		          break;
		      }
		      
		      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());

		      HashMap<String,String> params = new HashMap<String, String>();
		      params.putAll(request.paramsMap());
		      networkConnection.setParameters(params);

		      NetworkConnection.ConnectionResult result = networkConnection.execute();
		      Bundle bundle = new Bundle();
		      bundle.putAll(StoryListJsonFactory.parseResult(result.body));

		      // Both parsers read the same body. With Bundle.putAll, any key that the request-info
		      // result shares with the story list overwrites the earlier value.
		      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
		      return bundle;
		    }
		  }

}
