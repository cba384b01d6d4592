// Stand-in for the cast companion library's log helper, under the name the code imports.
package com.google.sample.castcompanionlibrary.b;

import android.util.Log;

public final class a {

    private a() {
    }

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void b(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
