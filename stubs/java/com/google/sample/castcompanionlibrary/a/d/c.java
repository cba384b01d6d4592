// Stand-in for the cast companion library's video-cast controller screen, under the name the code imports (no
// cast device is ever there, so none of these is ever called).
package com.google.sample.castcompanionlibrary.a.d;

import android.graphics.Bitmap;

public interface c {
    void closeActivity();

    void adjustControllersForLiveStream(boolean isLive);

    void updateControllersStatus(boolean enabled);

    void setStreamType(int streamType);

    void setPlaybackStatus(int state);

    void showLoading(boolean visible);

    void setLine1(String text);

    void setLine2(String text);

    void setImage(Bitmap bitmap);

    void updateSeekbar(int position, int duration);
}
