package com.elviren.host;

import android.os.Bundle;

import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.MWNRequestManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Runs requests through the app's own request path and keeps the one answer each gets. */
public final class Requests implements RequestManager.RequestListener {

    public Request request;
    public Bundle result;
    /** The status of a connection error, or null. */
    public Integer status;
    public boolean dataError;
    private boolean mDone;

    private Requests() {
    }

    /** Executes a request built by MWNRequestFactory and waits for its answer. */
    public static Requests run(int type, boolean httpPost, String... pairs) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return run(type, httpPost, params);
    }

    public static Requests run(int type, boolean httpPost, HashMap<String, String> params) throws Exception {
        return start(type, httpPost, params).await();
    }

    /** Executes a request without waiting for its answer. */
    public static Requests start(int type, boolean httpPost, HashMap<String, String> params) {
        Requests answer = new Requests();
        answer.request = MWNRequestFactory.newRequest(type, params, httpPost);
        MWNRequestManager.from(RuntimeEnvironment.getApplication()).execute(answer.request, answer);
        return answer;
    }

    public Requests await() throws Exception {
        Host.settle(() -> mDone);
        return this;
    }

    /** Signs up a new user with a password of "secret1" and the given zip code. */
    public static Requests signUp(String email, String zip) throws Exception {
        return run(MWNRequestFactory.REQUEST_TYPE_NEW_USER, true, "user[email]", email,
                "user[password]", "secret1", "user[name]", "Ann", "user[zip]", zip);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        result = resultData;
        mDone = true;
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        status = statusCode;
        mDone = true;
    }

    @Override
    public void onRequestDataError(Request request) {
        dataError = true;
        mDone = true;
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        mDone = true;
    }
}
