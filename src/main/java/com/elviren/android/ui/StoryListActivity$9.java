package com.elviren.android.ui;

import android.content.DialogInterface;

/**
 * Cancelling this dialog finishes the whole activity, so backing out of the dialog also leaves the
 * story list.
 */
class StoryListActivity$9 implements DialogInterface.OnCancelListener {
    final StoryListActivity this$0;
    
    StoryListActivity$9(final StoryListActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.this$0.finish();
    }
}
