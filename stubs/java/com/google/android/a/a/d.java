// Stand-in for the YouTube player API's support fragment, under the name the code imports (the
// player is not rebuilt): it has no player, so initialising it reports a non-recoverable failure
// on the main thread, and its view is an empty placeholder.
package com.google.android.a.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class d extends Fragment implements c.h {

    @Override
    public void a(String developerKey, final c.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(d.this, b.SERVICE_MISSING);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
