// Stand-in for the cast companion library's cast consumer (callbacks from the cast manager), under the name the
// code imports (no cast device is ever there, so none of these is ever called).
package com.google.sample.castcompanionlibrary.a.a;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public interface c {
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onCastAvailabilityChanged(boolean castPresent);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onConnected();

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onDataMessageReceived(String message);

    void onDisconnected();

    void onFailed(int resourceId, int statusCode);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();
}
