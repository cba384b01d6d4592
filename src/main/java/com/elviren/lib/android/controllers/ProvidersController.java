/*
 * Fetches provider data from the server and returns it in Bundles. The constructor keeps the
 * service as a Context for location lookups, along with its UserManager. Show returns one provider
 * plus its story list. Index adds list-specific parameters per request type and may stop early,
 * with an empty Bundle or a search result. Otherwise it parses a provider list.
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
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.factory.ProviderListJsonFactory;
import com.elviren.lib.android.models.factory.RequestInfoJsonFactory;
import com.elviren.lib.android.models.factory.SearchItemListJsonFactory;
import com.elviren.lib.android.models.factory.StoryListJsonFactory;
import com.elviren.lib.android.utilities.UserManager;
import com.elviren.lib.android.utilities.Utils;

import java.util.HashMap;

public class ProvidersController {
	  private UserManager mUserManager;
	  /**
	   * The owning service itself, held as a Context so Index can pass it to Utils.getLocation.
	   */
	  private Context mContext;
	  
	  public ProvidersController(MWNRequestService service) {
		  mContext = service;
	    mUserManager = service.getUserManager();
	  }

	  public class Show implements RequestService.Operation {
	    @Override
	    public Bundle execute(Context context, Request request)
	            throws ConnectionException, DataException {
	      NetworkConnection networkConnection = new NetworkConnection(context, MWN.providerUrl(request.getString("id")));
	      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
	      request.removeFromRequestData("id");
	      HashMap<String,String> params = new HashMap<String, String>();
	      params.putAll(request.paramsMap());
	      networkConnection.setParameters(params);
	      NetworkConnection.ConnectionResult result = networkConnection.execute();

	      // The body is parsed twice: once for the provider object, stored under its own extra
	      // key, and once for the story list, merged into the Bundle.
	      Provider provider = StoryListJsonFactory.parseProvider(result.body);
	      
	      Bundle bundle = new Bundle();
	      bundle.putAll(StoryListJsonFactory.parseResult(result.body));
	      bundle.putParcelable("com.elviren.android.extra.provider", provider);
	      // Merged last, so request-info keys overwrite any same-named keys from the story list.
	      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
	      return bundle;
	    }
	  }

	  /**
	   * Index lists providers. The special-interest, national and local lists add a "playlist"
	   * value, a channel search returns search items from the same endpoint, and other types send
	   * the caller's parameters unchanged.
	   */
	  public class Index implements RequestService.Operation {
	    @Override
	    public Bundle execute(Context context, Request request)
	            throws ConnectionException, DataException {

	      NetworkConnection networkConnection = new NetworkConnection(context, MWN.providersUrl());
	      networkConnection.setHeaderList(mUserManager.getUser(false).authParams());
	      HashMap<String,String> params = new HashMap<String, String>();
	      params.putAll(request.paramsMap());
	      Bundle bundle;
	      Location loc;
	      // The national, special-interest and local cases break out of the switch and reach the
	      // shared request at the end. The search case returns from inside the switch, and default
	      // adds nothing.
	      switch(request.getRequestType()){
	      case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL:
	    	  params.put("playlist", "2");
	    	  break;
	      case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_SPECIAL_INTEREST:
	    	  params.put("playlist", "3");
	    	  break;
	      case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_LOCAL:
	    	  params.put("playlist", "1");
	    	  // The local list sends coordinates when a location is known. Without one it goes on
	    	  // only if the user has a zip code; null or the literal string "null" counts as none.
	    	  loc = Utils.getLocation(mContext);
	    	  if(loc != null){
	    		  // Coordinates are sent as decimal strings from String.valueOf, so a latitude of
	    		  // 40.5 becomes "40.5".
	    		  params.put("latitude", String.valueOf(loc.getLatitude()));
	    		  params.put("longitude", String.valueOf(loc.getLongitude()));
	    	  }
	    	  else if(mUserManager.getUser(false).zipCode == null || mUserManager.getUser(false).zipCode.equals("null")){
		    	  // Neither a location nor a zip code to search local providers with
		    	  return new Bundle();
	    	  }
	    	  // Reaching here without a location means a zip code exists. No zip parameter is
	    	  // added, so the request carries only playlist 1 plus the caller's parameters.
	    	  break;
	      case MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER:
		      networkConnection.setParameters(params);
		      NetworkConnection.ConnectionResult result1 = networkConnection.execute();
		      bundle = new Bundle();
		      bundle.putAll(SearchItemListJsonFactory.parseResult(result1.body));
		      bundle.putAll(RequestInfoJsonFactory.parseResult(result1.body));
		      // Returning here skips the provider-list parsing below; search results use the
		      // search-item parser instead.
		      return bundle;
	      default:	
	      }
	      // Shared by the three list types and default. By this point params already holds any
	      // playlist or coordinates added above.
	      networkConnection.setParameters(params);
	      NetworkConnection.ConnectionResult result = networkConnection.execute();

	      bundle = new Bundle();
	      bundle.putAll(ProviderListJsonFactory.parseResult(result.body));

	      bundle.putAll(RequestInfoJsonFactory.parseResult(result.body));
	      return bundle;
	    }
	  }

}
