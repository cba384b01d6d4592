/*
 * Handles the accept button of the rate dialog: it cancels the dialog, stores rated=true in the
 * default shared preferences and opens Constants.PLAY_STORE_APP_URL with an ACTION_VIEW intent.
 */
package com.elviren.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elviren.lib.android.config.Constants;

class RateDialogListener implements DialogInterface.OnClickListener {
    final StoryListActivity activity;

    RateDialogListener(final StoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("rated", true);
        // commit writes synchronously, so the flag is saved before the store page opens.
        editor.commit();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Constants.PLAY_STORE_APP_URL));
        activity.startActivity(intent);
    }
}
