// Stand-in for DataDroid's RequestManager (the library is not served). execute() starts the
// request service given to the constructor with an Intent that carries a copy of the request;
// the service answers through deliver(), and exactly one callback reaches each listener, on the
// main thread, with the very Request that was passed in.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;
import java.util.Map;

public class RequestManager {

    public static final String EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    public static final String EXTRA_REQUEST_ID = "com.foxykeep.datadroid.extra.requestId";

    /** How the request ended, as the request service reports it. */
    public static final int RESULT_FINISHED = 0;
    public static final int RESULT_CONNECTION_ERROR = 1;
    public static final int RESULT_DATA_ERROR = 2;
    public static final int RESULT_CUSTOM_ERROR = 3;

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private static final class Pending {
        final Request request;
        RequestListener listener;

        Pending(Request request, RequestListener listener) {
            this.request = request;
            this.listener = listener;
        }
    }

    private static final Map<Integer, Pending> sPending = new HashMap<Integer, Pending>();
    private static int sNextId;

    private final Context mContext;
    private final Class<? extends RequestService> mServiceClass;

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        mContext = context.getApplicationContext();
        mServiceClass = serviceClass;
    }

    public void execute(Request request, RequestListener listener) {
        int id;
        synchronized (sPending) {
            id = ++sNextId;
            sPending.put(id, new Pending(request, listener));
        }
        Intent intent = new Intent(mContext, mServiceClass);
        intent.putExtra(EXTRA_REQUEST_ID, id);
        intent.putExtra(EXTRA_REQUEST, new Request(request));
        mContext.startService(intent);
    }

    /** A listener that goes away gets no more callbacks; its requests still run. */
    public void removeRequestListener(RequestListener listener) {
        synchronized (sPending) {
            for (Pending pending : sPending.values()) {
                if (pending.listener == listener) {
                    pending.listener = null;
                }
            }
        }
    }

    /** Called by the request service on the main thread when request {@code id} has ended. */
    public static void deliver(int id, int result, Bundle data, int statusCode) {
        Pending pending;
        synchronized (sPending) {
            pending = sPending.remove(id);
        }
        if (pending == null || pending.listener == null) {
            return;
        }
        switch (result) {
            case RESULT_FINISHED:
                pending.listener.onRequestFinished(pending.request, data);
                break;
            case RESULT_CONNECTION_ERROR:
                pending.listener.onRequestConnectionError(pending.request, statusCode);
                break;
            case RESULT_CUSTOM_ERROR:
                pending.listener.onRequestCustomError(pending.request, data);
                break;
            default:
                pending.listener.onRequestDataError(pending.request);
                break;
        }
    }
}
