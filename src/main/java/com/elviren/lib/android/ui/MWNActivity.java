package com.elviren.lib.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.elviren.android.ElviRenApp;
import com.elviren.lib.android.MWNRequestManager;
import com.elviren.lib.android.utilities.UserManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. It holds the request manager and the requests in flight, and
 * starts signing in when there is no account, so that subclasses stay open while it runs.
 */
public class MWNActivity extends ActionBarActivity implements RequestManager.RequestListener {

	public String TAG = getClass().getSimpleName();
	public RequestManager mRequestManager;
	/** Subclasses remove their requests from it when they are answered. */
	public List<Request> mRequestList = new ArrayList<Request>();

	private int mRequestType;
	private Bundle mRequestArgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestManager = MWNRequestManager.from(this);
		if (getUserManager().getUser(true).missingToken()) {
			getUserManager().addAccount(this);
		}
	}

	public UserManager getUserManager() {
		return ElviRenApp.getUserManager(this);
	}

	/**
	 * Records the section the visible fragment shows.
	 */
	public void setRequestType(int requestType, Bundle args) {
		mRequestType = requestType;
		mRequestArgs = args;
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * App indexing is a Google service that is not part of this app; nothing is reported.
	 */
	public void reportAppIndex(Bundle args) {
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
	}

	/**
	 * A refused token (401) is dropped and a new one is asked for.
	 */
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		if (statusCode == 401) {
			getUserManager().requestToken(this);
		}
	}

	@Override
	public void onRequestDataError(Request request) {
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
	}
}
