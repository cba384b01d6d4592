/*
 * Overrides the event methods of d, from the cast companion library, and mirrors cast session
 * changes onto the StoryListActivity it was built with. Connection callbacks set the activity's
 * castApplicationAvailable and castPresent flags, show or hide its media route and full-screen
 * buttons, and pass the current story between the cast device and local playback through the
 * detail fragment. When remote metadata changes, the story id in the custom data is matched
 * against the activity's playlist so the activity follows what the receiver is now playing.
 */
package com.elviren.android.ui;

import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.a.a.d;
import com.google.sample.castcompanionlibrary.a.c.b;
import com.elviren.android.R;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.utilities.Utils;

import org.json.JSONException;

class CastCallbacks extends d {
    /**
     * The activity whose public fields and fragments these callbacks read and update; it is set
     * once in the constructor.
     */
    final StoryListActivity activity;

    CastCallbacks(final StoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        Utils.log(activity.TAG, "onApplicationConnected() : " + sessionId);
        // Marks the session usable; onDisconnected clears this flag and onConnectivityRecovered
        // sets it again.
        activity.castApplicationAvailable = true;
        // Hand the current story over to the cast device
        if (activity.getDetailFragment() instanceof StoryDetailFragment)
            ((StoryDetailFragment) activity.getDetailFragment()).castStory(activity.mStory);
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        Utils.log(activity.TAG, "onApplicationDisconnected() : " + errorCode);
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
        // Stored even when mMediaRouteButton is still null, in which case only the flag changes;
        // the button is shown only while a cast device is present.
        activity.castPresent = castPresent;
        if (activity.mMediaRouteButton != null) {
            activity.mMediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    @Override
    public void onConnected() {
        Utils.log(activity.TAG, "onConnected() : ");
        // While connected, the local full-screen button is hidden; onDisconnected makes it visible
        // again.
        if (activity.fullScreen != null)
            activity.fullScreen.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Utils.log(activity.TAG, "onConnectionSuspended() was called with cause: " + cause);
        // Only shows a toast, leaving castApplicationAvailable unchanged until
        // onConnectivityRecovered or onDisconnected runs.
        Utils.showToast(activity, R.string.connection_temp_lost);
    }

    @Override
    public void onConnectivityRecovered() {
        Utils.log(activity.TAG, "onConnectivityRecovered()");
        activity.castApplicationAvailable = true;
    }

    @Override
    public void onDataMessageReceived(String message) {
        Utils.log(activity.TAG, "onDataMessageReceived() : " + message);
    }

    @Override
    public void onDisconnected() {
        Utils.log(activity.TAG, "onDisconnected() : ");
        // The flag is cleared first, then the full-screen button returns and playback of mStory
        // moves back to the device.
        activity.castApplicationAvailable = false;
        if (activity.fullScreen != null)
            activity.fullScreen.setVisibility(View.VISIBLE);
        // Continue the casting story locally
        if (activity.getDetailFragment() instanceof StoryDetailFragment)
            ((StoryDetailFragment) activity.getDetailFragment()).playCastingStoryLocally(activity.mStory);

    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        Utils.log(activity.TAG, "onRemoteMediaPlayerMetadataUpdated()");
        try {
            // Reads the story_id string from the custom data of the object returned by
            // mCastManager.y() and parses it; a missing key or a non-numeric value lands in one of
            // the catch blocks below and leaves the activity unchanged.
            int storyId = Integer.parseInt(activity.mCastManager.y().getCustomData().getString("story_id"));
            Utils.log(activity.TAG, "onRemoteMediaPlayerMetadataUpdated() : storyId=" + storyId);
            // First case: a story is showing and the receiver reports a different id, for example
            // mStory.id is 12 and storyId is 15.
            if ((activity.mStory != null) && (storyId != activity.mStory.id)) {
                Story story = new Story();
                story.id = storyId;
                // A throwaway Story carrying only the id serves as the search key, so this lookup
                // depends on Story equality matching on id.
                int currentIndex = activity.playlist.indexOf(story);

                Utils.log(activity.TAG, "onRemoteMediaPlayerMetadataUpdated() : currentIndex=" + currentIndex);
                if (currentIndex > -1) {
                    // With a video fragment present, the activity is driven through onItemSelected
                    // so the screen switches to the playlist entry; otherwise only mStory is
                    // replaced here.
                    if (activity.getVideoFragment() != null) {
                        activity.onItemSelected(activity.playlist.get(currentIndex));
                    } else {
                        activity.mStory = activity.playlist.get(currentIndex);
                    }
                } else {
                    // The reported story is not in the playlist, so it is opened as a story link
                    // by id, the same path taken below when no story is showing.
                    Bundle args = new Bundle();
                    args.putInt("id", storyId);
                    activity.onStoryLinkClicked(args);
                }
            } else if ((activity.mStory == null) || (storyId != activity.mStory.id)) {
                // Reached only when mStory is null, because a different id with a story present is
                // handled above and an equal id needs no change.
                Bundle args = new Bundle();
                args.putInt("id", storyId);
                activity.onStoryLinkClicked(args);
            }
        } catch (com.google.sample.castcompanionlibrary.a.c.d e) {
            // Each of the four exception types is printed and swallowed, so a bad update leaves
            // the current story as it was.
            e.printStackTrace();
        } catch (b e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        Utils.log(activity.TAG, "onRemoteMediaPlayerStatusUpdated()");
        switch (activity.mCastManager.G()) {
            default:
                return;
        }
    }
}
