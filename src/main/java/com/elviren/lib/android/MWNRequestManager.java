package com.elviren.lib.android;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

public class MWNRequestManager extends RequestManager {
    
    private static MWNRequestManager sInstance;
    
    /**
     * Returns an instance of {@link MWNRequestManager}.
     */
    public static synchronized MWNRequestManager from(Context context) {
        if (sInstance == null) {
            sInstance = new MWNRequestManager(context);
        }

        return sInstance;
    }
    
    /**
     * Creates a new {@link MWNRequestManager}.
     * 
     * @param context The context.
     */
    private MWNRequestManager(Context context) {
        // All requests from this manager run in MWNRequestService.
        super(context, MWNRequestService.class);
    }
    
}
