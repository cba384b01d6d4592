// Stand-in for the cast companion library's controller-to-fragment commands, under the name the code imports:
// a(View) toggles play/pause; the SeekBar methods follow the user's seeking.
package com.google.sample.castcompanionlibrary.a.d;

import android.view.View;
import android.widget.SeekBar;

public interface e {
    void a(View v) throws com.google.sample.castcompanionlibrary.a.c.d,
            com.google.sample.castcompanionlibrary.a.c.b;

    void a(SeekBar seekBar, int progress, boolean fromUser);

    void b(SeekBar seekBar);

    void a(SeekBar seekBar);
}
