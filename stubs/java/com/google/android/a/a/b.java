// Stand-in for the YouTube player API's initialisation result, under the name the code imports
// (the player is not rebuilt): a() tells whether the user can recover, a(Activity, int) gives the
// error dialog.
package com.google.android.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum b {
    SERVICE_MISSING;

    public boolean a() {
        return false;
    }

    public Dialog a(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
