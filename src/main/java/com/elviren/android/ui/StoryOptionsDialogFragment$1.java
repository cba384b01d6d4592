package com.elviren.android.ui;

import android.view.View;

class StoryOptionsDialogFragment$1 implements View.OnClickListener {
    final StoryOptionsDialogFragment this$0;
    
    StoryOptionsDialogFragment$1(final StoryOptionsDialogFragment fragment) {
        this.this$0 = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        this.this$0.getDialog().dismiss();
        if (this.this$0.mStory != null) {
            // The clicked view's id says which option was picked, so one listener serves every
            // item.
            this.this$0.mListener.onStoryOptionsOverflowItemClicked(view.getId(), this.this$0.mStory.id);
        }
    }
}
