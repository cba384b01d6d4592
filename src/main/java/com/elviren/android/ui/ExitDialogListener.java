/*
 * Dialog button handler that cancels the dialog and then finishes StoryListActivity.
 */
package com.elviren.android.ui;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final StoryListActivity activity;

    ExitDialogListener(final StoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }
}
