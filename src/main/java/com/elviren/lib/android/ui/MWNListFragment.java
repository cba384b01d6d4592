package com.elviren.lib.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.elviren.lib.android.MWNRequestManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list fragments: it holds the request manager and the requests in flight.
 * A detached fragment gets no more answers.
 */
public class MWNListFragment extends ListFragment implements RequestManager.RequestListener {

	protected RequestManager mRequestManager;
	/** Subclasses remove their requests from it when they are answered. */
	protected List<Request> mRequestList = new ArrayList<Request>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mRequestManager = MWNRequestManager.from(context);
	}

	@Override
	public void onDetach() {
		mRequestManager.removeRequestListener(this);
		super.onDetach();
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
	}

	/**
	 * A refused token (401) is handled by the activity.
	 */
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		if (statusCode == 401 && getActivity() instanceof MWNActivity) {
			((MWNActivity) getActivity()).getUserManager().requestToken(getActivity());
		}
	}

	@Override
	public void onRequestDataError(Request request) {
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
	}
}
