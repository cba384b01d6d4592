/*
 * Fetches stories from the server for the request service. Show loads one story by id and returns
 * it both as a parcelable and as a story list parsed from the same body. Index calls the stories
 * URL, adding a flag parameter for some request types or switching to the search-item parser for a
 * story search. Both inner operations read auth parameters from the UserManager captured from the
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
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.MWNRequestService;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.models.factory.RequestInfoJsonFactory;
import com.elviren.lib.android.models.factory.SearchItemListJsonFactory;
import com.elviren.lib.android.models.factory.StoryListJsonFactory;
import com.elviren.lib.android.utilities.UserManager;

import java.util.HashMap;

public class StoriesController {

  private UserManager mUserManager;
  
  public StoriesController(MWNRequestService service) {
    mUserManager = service.getUserManager();
  }

  public class Show implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
      NetworkConnection networkConnection = new NetworkConnection(context, MWN.storyUrl(request.getString("id")));
      // The id is removed after the URL is built and before the parameter copy below. That is the
      // only point where the removal can affect the parameters sent.
      request.removeFromRequestData("id");
      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());

      HashMap<String,String> params = new HashMap<String, String>();
      params.putAll(request.paramsMap());
      networkConnection.setParameters(params);

      NetworkConnection.ConnectionResult result = networkConnection.execute();
      Bundle bundle = new Bundle();
      // The story is parsed first and stored under its own extra key. The later putAll calls could
      // replace it only if a parser returned that same key.
      bundle.putParcelable("com.elviren.android.extra.story", StoryListJsonFactory.parseStory(result.body));
      bundle.putAll(StoryListJsonFactory.parseResult(result.body));
      
      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
      return bundle;
    }
  }

  /**
   * Index: the trending and latest request types each add a parameter set to "1", and a story
   * search returns search items. All other types send the caller's parameters as given.
   */
  public class Index implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {

      NetworkConnection networkConnection = new NetworkConnection(context, MWN.storiesUrl());
      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
      Bundle bundle;
      HashMap<String,String> params = new HashMap<String, String>();
      params.putAll(request.paramsMap());
      // For example, a trending request whose data maps to {q=a} sends {q=a, 6=1}, while latest
      // adds 7=1 instead. Both break to the shared request at the end.
      switch(request.getRequestType()){
      case MWNRequestFactory.REQUEST_TYPE_TRENDING:
    	  params.put("6", String.valueOf(1));
    	  break;
      case MWNRequestFactory.REQUEST_TYPE_LATEST:
    	  params.put("7", String.valueOf(1));  	  
    	  break;
      case MWNRequestFactory.REQUEST_TYPE_SEARCH_STORY:
	      networkConnection.setParameters(params);
	      NetworkConnection.ConnectionResult result1 = networkConnection.execute();
	      bundle = new Bundle();
	      bundle.putAll(SearchItemListJsonFactory.parseResult(result1.body));
	      bundle.putAll(RequestInfoJsonFactory.parseResult(result1.body));
	      // The early return keeps a search result from also being parsed as a story list.
	      return bundle;
      default:
      }
      // Reached by trending, latest and default, with any flag already in params.
      networkConnection.setParameters(params);
      NetworkConnection.ConnectionResult result = networkConnection.execute();

      bundle = new Bundle();
      bundle.putAll(StoryListJsonFactory.parseResult(result.body));

      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
      return bundle;
    }
  }
}
