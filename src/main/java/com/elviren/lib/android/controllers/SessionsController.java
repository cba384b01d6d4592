/*
 * Creates a session by posting the request's post_data to the session URL and storing the user
 * parsed from the reply. Unlike the other operations, it sends no auth headers. Its constructor
 * keeps a Context instead of a UserManager.
 */
package com.elviren.lib.android.controllers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.models.factory.UserJsonFactory;
import com.elviren.lib.android.utilities.UserManager;

public class SessionsController {
	  private Context mContext;
	  
	  public SessionsController(Context context) {	    
	    mContext = context;
	  }

	  public final class Create implements RequestService.Operation {
	    @Override
	    public Bundle execute(Context context, Request request)
	            throws ConnectionException, DataException,
	            CustomRequestException {
	      // Retrieve the URL to query
	      NetworkConnection networkConnection = new NetworkConnection(context, MWN.sessionUrl());
	      networkConnection.setPostText(request.getString("post_data"), NetworkConnection.Method.POST);
	      NetworkConnection.ConnectionResult result = networkConnection.execute();
	      // The parser gets both the response headers and the body.
	      // UserManager.createOrUpdateAccount receives the stored context, not the one passed to
	      // execute, and the Bundle it returns becomes the result.
	      return UserManager.createOrUpdateAccount(mContext, UserJsonFactory.parseResult(result.headerMap, result.body));
	    }
	  }
}
