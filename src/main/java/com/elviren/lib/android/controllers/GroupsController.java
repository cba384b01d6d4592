/*
 * Fetches group data from the server as Bundles for the request service. Both operations are inner
 * classes that read the UserManager taken from the owning service at construction and attach that
 * user's auth parameters as headers. Each sends the request's remaining data as parameters and
 * parses one response body into the result. Show addresses a single group by provider_id and id,
 * while Index always calls the groups list URL and chooses the parser by request type.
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
import com.elviren.lib.android.models.factory.GroupsListJsonFactory;
import com.elviren.lib.android.models.factory.RequestInfoJsonFactory;
import com.elviren.lib.android.models.factory.SearchItemListJsonFactory;
import com.elviren.lib.android.models.factory.StoryListJsonFactory;
import com.elviren.lib.android.utilities.UserManager;

import java.util.HashMap;

/**
 * Group operations: Show returns one group's stories; Index lists groups or, for a series search,
 * search items.
 */
public class GroupsController {
	
	  private UserManager mUserManager;
	  
	  public GroupsController(MWNRequestService service) {
	    mUserManager = service.getUserManager();
	  }

	    public class Show implements RequestService.Operation {
	    @Override
	    public Bundle execute(Context context, Request request)
	            throws ConnectionException, DataException {

	      // The URL needs both provider_id and id, so they are read here before the removal calls
	      // below drop them from the request data.
	      NetworkConnection networkConnection = new NetworkConnection(context, MWN.groupUrl(request.getString("provider_id"), request.getString("id")));
	      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
	      // These must run before paramsMap() is copied. A removal after the copy would leave the
	      // copied map, and so the parameters sent, unchanged.
	      request.removeFromRequestData("provider_id");
	      request.removeFromRequestData("id");
	      HashMap<String,String> params = new HashMap<String, String>();
	      params.putAll(request.paramsMap());
	      networkConnection.setParameters(params);

	      NetworkConnection.ConnectionResult result = networkConnection.execute();
	      Bundle bundle = new Bundle();
	      bundle.putAll(StoryListJsonFactory.parseResult(result.body));

	      // Request info is parsed from the same body and merged last, so it wins on any shared
	      // key.
	      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
	      return bundle;
	    }
	  }
	  
	  /**
	   * Index uses the same groups endpoint for every type. A series search parses the body as
	   * search items instead of a group list.
	   */
	  public class Index implements RequestService.Operation {
		    @Override
		    public Bundle execute(Context context, Request request)
		            throws ConnectionException, DataException {

	      NetworkConnection networkConnection = new NetworkConnection(context, MWN.groupsUrl());
	      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
	      HashMap<String,String> params = new HashMap<String, String>();
	      params.putAll(request.paramsMap());
	      Bundle bundle;
	      // Only the series-search type changes the parser. Every other type, including unknown
	      // ones, falls to default and parses a group list. Both branches send the same unmodified
	      // parameters.
	      switch(request.getRequestType()){
	      case MWNRequestFactory.REQUEST_TYPE_SEARCH_GROUP:
		      networkConnection.setParameters(params);
		      NetworkConnection.ConnectionResult result1 = networkConnection.execute();
		      bundle = new Bundle();
		      bundle.putAll(SearchItemListJsonFactory.parseResult(result1.body));
		      bundle.putAll(RequestInfoJsonFactory.parseResult(result1.body));
		      break;
	      default:
	    	  networkConnection.setParameters(params);

	    	  NetworkConnection.ConnectionResult result = networkConnection.execute();
	    	  bundle = new Bundle();
	    	  bundle.putAll(GroupsListJsonFactory.parseResult(result.body));

	    	  bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
	      }
	      
	      return bundle;
		    }
		  }
}
