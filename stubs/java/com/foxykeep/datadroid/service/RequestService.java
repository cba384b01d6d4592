// Stand-in for DataDroid's RequestService (the library is not served). Each started Intent runs
// getOperationForType(type).execute(...) on a pool of getMaximumNumberOfThreads() workers and
// reports how it ended to RequestManager on the main thread.
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each started Intent's request on a fixed pool of getMaximumNumberOfThreads() workers. On
 * success a null Bundle becomes an empty one, and a DataException or any RuntimeException counts
 * as a data error. The outcome is posted to the main thread, where mRunning, changed only there,
 * stops the service once no started request is left undelivered.
 */
public abstract class RequestService extends Service {

    public interface Operation {
        Bundle execute(Context context, Request request) throws ConnectionException, DataException,
                CustomRequestException;
    }

    private ExecutorService mExecutor;
    private Handler mHandler;
    private int mRunning;

    public abstract Operation getOperationForType(int requestType);

    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newFixedThreadPool(getMaximumNumberOfThreads());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final int id = intent.getIntExtra(RequestManager.EXTRA_REQUEST_ID, -1);
        final Request request = intent.getParcelableExtra(RequestManager.EXTRA_REQUEST);
        mRunning++;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int result = RequestManager.RESULT_FINISHED;
                int status = -1;
                Bundle data = null;
                try {
                    data = getOperationForType(request.getRequestType()).execute(RequestService.this, request);
                    if (data == null) {
                        data = new Bundle();
                    }
                } catch (ConnectionException e) {
                    result = RequestManager.RESULT_CONNECTION_ERROR;
                    status = e.getStatusCode();
                } catch (CustomRequestException e) {
                    result = RequestManager.RESULT_CUSTOM_ERROR;
                    data = onCustomRequestException(request, e);
                } catch (DataException | RuntimeException e) {
                    result = RequestManager.RESULT_DATA_ERROR;
                }
                final int finalResult = result;
                final int finalStatus = status;
                final Bundle finalData = data;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestManager.deliver(id, finalResult, finalData, finalStatus);
                        if (--mRunning == 0) {
                            stopSelf();
                        }
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
