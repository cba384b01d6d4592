// Stand-in for the cast companion library's headless video-cast controller fragment, under the name the code
// imports. With no cast device it has nothing to control; it keeps its arguments.
package com.google.sample.castcompanionlibrary.a.d;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

public class i extends Fragment implements e {

    public static i a(Bundle args) {
        i fragment = new i();
        fragment.setArguments(args);
        return fragment;
    }

    /** Stops the trick-play timer; there is none without a device. */
    public void b() {
    }

    @Override
    public void a(View v) throws com.google.sample.castcompanionlibrary.a.c.b {
        throw new com.google.sample.castcompanionlibrary.a.c.b("No cast device");
    }

    @Override
    public void a(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void b(SeekBar seekBar) {
    }

    @Override
    public void a(SeekBar seekBar) {
    }
}
