// Stand-in for the cast companion library's consumer adapter that ignores every callback, under the name the code
// imports.
package com.google.sample.castcompanionlibrary.a.a;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Every callback of the consumer interface has an empty body, so a subclass overrides only those
 * it handles.
 */
public class a implements c {
    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onDataMessageReceived(String message) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
