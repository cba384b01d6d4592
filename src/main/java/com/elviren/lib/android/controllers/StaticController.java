/*
 * Runs two authenticated reads for the request service: About fetches a story list from the
 * stories URL, and Search fetches search items from the search URL. Each inner operation reads the
 * current user's auth parameters from the UserManager captured at construction. Each sends every
 * value in the request data as parameters, removing none, and merges in request info parsed from
 * the same body.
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
import com.elviren.lib.android.models.factory.RequestInfoJsonFactory;
import com.elviren.lib.android.models.factory.SearchItemListJsonFactory;
import com.elviren.lib.android.models.factory.StoryListJsonFactory;
import com.elviren.lib.android.utilities.UserManager;

import java.util.HashMap;

public class StaticController {
	  private UserManager mUserManager;
	  
	  public StaticController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }
	  
	  public class About implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {
		      // About calls the same stories URL as the story index, so what it returns depends
		      // only on the parameters the caller supplies.
		      NetworkConnection networkConnection = new NetworkConnection(context, MWN.storiesUrl());
		      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());

		      HashMap<String,String> params = new HashMap<String, String>();
		      params.putAll(request.paramsMap());
			  networkConnection.setParameters(params);

		      NetworkConnection.ConnectionResult result = networkConnection.execute();

		      Bundle bundle = new Bundle();
		      // Request info is merged after the story list, so it overwrites any key the two
		      // share.
		      bundle.putAll(StoryListJsonFactory.parseResult(result.body));
		      
		      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
		      return bundle;
		    }
	  }
	  
	  public class Search implements RequestService.Operation {
	    @Override
	    public Bundle execute(Context context, Request request)
	            throws ConnectionException, DataException {

	      // Search builds the same kind of Bundle as the story search in StoriesController. It
	      // calls the search URL instead and does no branching on request type.
	      NetworkConnection networkConnection = new NetworkConnection(context, MWN.searchUrl());
	      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());

	      HashMap<String,String> params = new HashMap<String, String>();
	      params.putAll(request.paramsMap());
		  networkConnection.setParameters(params);

	      NetworkConnection.ConnectionResult result = networkConnection.execute();

	      Bundle bundle = new Bundle();
	      bundle.putAll(SearchItemListJsonFactory.parseResult(result.body));
	      
	      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
	      return bundle;
	    }
	  }
}
