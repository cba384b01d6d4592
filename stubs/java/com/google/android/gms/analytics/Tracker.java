// Stand-in for Google Analytics' Tracker (analytics is a service that is not rebuilt): it keeps
// the screen name and the hits it is given and sends nothing. Called from worker threads.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        copy.put("&cd", mScreenName);
        mHits.add(copy);
    }

    /** The screen names of the hits sent so far. */
    public synchronized List<String> getSentScreenNames() {
        List<String> names = new ArrayList<String>();
        for (Map<String, String> hit : mHits) {
            names.add(hit.get("&cd"));
        }
        return names;
    }
}
