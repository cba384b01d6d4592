// Stand-in for the cast companion library's mini controller view, under the name the code imports: a plain, empty
// view, as no cast device is ever there.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MiniController extends View {

    public interface a {
        void onPlayPauseClicked(View v) throws com.google.sample.castcompanionlibrary.a.c.a,
                com.google.sample.castcompanionlibrary.a.c.d, com.google.sample.castcompanionlibrary.a.c.b;

        void onTargetActivityInvoked(Context context) throws com.google.sample.castcompanionlibrary.a.c.d,
                com.google.sample.castcompanionlibrary.a.c.b;

        void onFailed(int resourceId, int statusCode);
    }

    public interface OnMiniControllerChangedListener extends a {
    }

    private a mListener;

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMiniControllerChangedListener(a listener) {
        mListener = listener;
    }

    /** Removes the listener. */
    public void a(a listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }
}
