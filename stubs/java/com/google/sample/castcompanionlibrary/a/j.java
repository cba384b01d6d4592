// Stand-in for the cast companion library's video cast manager, under the name the code imports:
// a cast device that is never there. It reports no connection (f() false, G() idle), throws the
// "no connection" failure where a remote call would be needed, and keeps the consumers, route
// buttons and mini controllers it is given.
package com.google.sample.castcompanionlibrary.a;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;

public class j implements MiniController.OnMiniControllerChangedListener {

    /** Playback status: idle. */
    public static final int STATUS_IDLE = 1;

    private final List<com.google.sample.castcompanionlibrary.a.a.c> mConsumers =
            new ArrayList<com.google.sample.castcompanionlibrary.a.a.c>();
    private final List<MiniController> mMiniControllers = new ArrayList<MiniController>();
    private Context mContext;
    private int mVisibleCount;

    public j(Context context) {
        mContext = context;
    }

    /** Attaches the route button; with no device it stays hidden. */
    public void a(MediaRouteButton button) {
        button.setVisibility(View.GONE);
    }

    public void a(MiniController controller, MiniController.OnMiniControllerChangedListener listener) {
        controller.setOnMiniControllerChangedListener(listener);
        controller.setVisibility(View.GONE);
        mMiniControllers.add(controller);
    }

    public void a(MiniController controller) {
        mMiniControllers.remove(controller);
    }

    public void a(com.google.sample.castcompanionlibrary.a.a.c consumer) {
        mConsumers.add(consumer);
    }

    public void b(com.google.sample.castcompanionlibrary.a.a.c consumer) {
        mConsumers.remove(consumer);
    }

    /** Attaches a context and would reconnect a session; there is none. */
    public void a(Context context, boolean reconnect) {
        mContext = context;
    }

    public void b(Context context) {
        if (mContext == context) {
            mContext = null;
        }
    }

    /** Wires the route menu item; with no device it stays hidden. */
    public MenuItem a(Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setVisible(false);
        }
        return item;
    }

    public void b(double delta) throws com.google.sample.castcompanionlibrary.a.c.b {
        throw noConnection();
    }

    public void d() {
        mVisibleCount++;
    }

    public void e() {
        mVisibleCount--;
    }

    /** Whether a device is connected: never. */
    public boolean f() {
        return false;
    }

    /** The device's name. */
    public String h() {
        return "";
    }

    public void i() throws com.google.sample.castcompanionlibrary.a.c.d, com.google.sample.castcompanionlibrary.a.c.b {
        throw noConnection();
    }

    public boolean v() throws com.google.sample.castcompanionlibrary.a.c.d, com.google.sample.castcompanionlibrary.a.c.b {
        throw noConnection();
    }

    public boolean x() throws com.google.sample.castcompanionlibrary.a.c.d, com.google.sample.castcompanionlibrary.a.c.b {
        throw noConnection();
    }

    public MediaInfo y() throws com.google.sample.castcompanionlibrary.a.c.d, com.google.sample.castcompanionlibrary.a.c.b {
        throw noConnection();
    }

    /** Playback status. */
    public int G() {
        return STATUS_IDLE;
    }

    @Override
    public void onPlayPauseClicked(View v) throws com.google.sample.castcompanionlibrary.a.c.b {
        throw noConnection();
    }

    @Override
    public void onTargetActivityInvoked(Context context) {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        for (com.google.sample.castcompanionlibrary.a.a.c consumer : new ArrayList<com.google.sample.castcompanionlibrary.a.a.c>(mConsumers)) {
            consumer.onFailed(resourceId, statusCode);
        }
    }

    private static com.google.sample.castcompanionlibrary.a.c.b noConnection() {
        return new com.google.sample.castcompanionlibrary.a.c.b("No cast device connected");
    }
}
