/*
 * Plays a story's video in a container, using a TextureVideoView when Device.hasICS() is true and
 * a FallbackVideoView otherwise. onCreateView finds only that one view, and every playback method
 * repeats the same check to reach it. The story comes from the fragment arguments, either directly
 * under "story" or, when only an "id" is given, from the result of a tracked request. It is
 * written back into the arguments so a recreated fragment starts from it. loadStory resets the
 * video view and starts playback near the story's saved position, and the host activity receives
 * the player's events.
 */
package com.elviren.android.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.ui.FallbackVideoView;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.ui.TextureVideoView;

public class StoryVideoFragment extends MWNFragment
{
  private View rootView;
  private TextureVideoView storyTextureVideoView;
  public RelativeLayout storyVideoContainer;
  private ProgressBar storyVideoProgressBar;
  private FallbackVideoView storyVideoView;
  /**
   * -1 means no id was supplied; onRequestFinished only takes a story from a result when an id is
   * set and no story is held.
   */
  private int mStoryId = -1;
  private Story mStory = null;

  /**
   * Steps seekTo back one second only when it is above 1000 ms: 5000 becomes 4000, while 800 or
   * 1000 stay as given. It then shows the selected view, points it at the URL and seeks before the
   * optional start.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private void showVideoView(String url, int seekTo, boolean autoStart)
  {
    // Start playback one second before the saved position
    if (seekTo > 1000)
      seekTo -= 1000;
    if (Device.hasICS())
    {
      storyTextureVideoView.setVisibility(View.VISIBLE);
      storyTextureVideoView.setVideoURI(Uri.parse(url));
      storyTextureVideoView.seekTo(seekTo);
      if (autoStart)
        storyTextureVideoView.start();
      return;
    }
    storyVideoView.setVisibility(View.VISIBLE);
    storyVideoView.setVideoURI(Uri.parse(url));
    storyVideoView.seekTo(seekTo);
    if (autoStart)
      storyVideoView.start();
  }

  public int getCurrentPosition()
  {
    if (Device.hasICS())
      return storyTextureVideoView.getCurrentPosition();
    return storyVideoView.getCurrentPosition();
  }

  public int getDuration()
  {
    if (Device.hasICS())
      return storyTextureVideoView.getDuration();
    return storyVideoView.getDuration();
  }

  public boolean isPlaying()
  {
    if (Device.hasICS())
      return storyTextureVideoView.isPlaying();
    return storyVideoView.isPlaying();
  }

  /**
   * Acts only when the story changes. A null argument replays the held story, as onCreateView and
   * onRequestFinished use it, and a story that differs by equals from the held one replaces it. A
   * null argument while nothing is held, or the same story again, does nothing.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void loadStory(Story story) {
    if (((story == null) && (mStory != null)) || ((story != null) && (!story.equals(mStory))))
    {
      if (story != null)
      {
        mStory = story;
        // Storing it in the arguments lets onCreate restore it if the fragment is recreated.
        getArguments().putParcelable("story", mStory);
      }
      storyVideoContainer.setBackgroundResource(android.R.color.black);
      storyVideoProgressBar.setVisibility(View.VISIBLE);
      int index;
      // Re-add the video view to reset its surface
      if (Device.hasICS())
      {
    	storyTextureVideoView.stopPlayback();
        index = storyVideoContainer.indexOfChild(storyTextureVideoView);
        storyVideoContainer.removeViewAt(index);
        storyTextureVideoView.setVisibility(View.INVISIBLE);
        // Adding it back at the same index keeps the view's place among the container's children;
        // it stays invisible until showVideoView shows it.
        storyVideoContainer.addView(storyTextureVideoView, index);
      }
      else
      {
        storyVideoView.stopPlayback();
        index = storyVideoContainer.indexOfChild(storyVideoView);
        storyVideoContainer.removeViewAt(index);
        storyVideoView.setVisibility(View.INVISIBLE);
        storyVideoContainer.addView(storyVideoView, index);
      }
      showVideoView(mStory.video_sd_url, mStory.seek_to, true);
    }
  }

  @Override
public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
  }

  /**
   * Prefers a full story over an id when both arguments are present; with neither, mStory stays
   * null and mStoryId stays -1. getArguments() must not be null here.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments().containsKey("story")) {
      mStory = getArguments().getParcelable("story");
    } else if (getArguments().containsKey("id")) {
      mStoryId = getArguments().getInt("id");
    }
  }

  /**
   * The host activity must implement each MediaPlayer listener interface cast here, or the cast
   * throws ClassCastException; the info listener is set only when Device.hasJellyBeanMR1() is
   * true. loadStory(null) starts playback at once if onCreate already restored a story.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_story_video, container, false);
    storyVideoContainer = (RelativeLayout)rootView.findViewById(R.id.story_video_container);
    if (Device.hasICS())
    {
      storyTextureVideoView = (TextureVideoView)rootView.findViewById(R.id.story_video_view);
      storyTextureVideoView.setOnErrorListener((MediaPlayer.OnErrorListener) getActivity());
      storyTextureVideoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
      storyTextureVideoView.setOnPreparedListener((MediaPlayer.OnPreparedListener) getActivity());
      if (Device.hasJellyBeanMR1())
      {
        storyTextureVideoView.setOnInfoListener((MediaPlayer.OnInfoListener) getActivity());
      }
    }
    else
    {
        storyVideoView = (FallbackVideoView)rootView.findViewById(R.id.story_video_view);
      storyVideoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
      storyVideoView.setOnErrorListener((MediaPlayer.OnErrorListener) getActivity());
      storyVideoView.setOnPreparedListener((MediaPlayer.OnPreparedListener) getActivity());
    }
    storyVideoProgressBar = (ProgressBar)rootView.findViewById(android.R.id.progress);
    loadStory(null);
    return rootView;
  }

  @Override
public void onPause()
  {
    super.onPause();
    // The volume keys go back to their default stream while paused.
    getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    // onResume only restores the volume stream and does not restart playback; play must be called
    // for that.
    pause();
  }

  @Override
public void onRequestConnectionError(Request request, int statusCode)
  {
    super.onRequestConnectionError(request, statusCode);
    if (mRequestList.contains(request))
      mRequestList.remove(request);
  }

  @Override
public void onRequestCustomError(Request request, Bundle resultData)
  {
    super.onRequestCustomError(request, resultData);
  }

  @Override
public void onRequestDataError(Request request)
  {
    super.onRequestDataError(request);
    if (mRequestList.contains(request))
      mRequestList.remove(request);
  }

  @Override
public void onRequestFinished(Request request, Bundle resultData)
  {
    super.onRequestFinished(request, resultData);
    if (mRequestList.contains(request))
    {
      mRequestList.remove(request);
      // Only a fragment created from an id and still without a story takes the story from this
      // result, then plays it through loadStory(null).
      if ((mStory == null) && (mStoryId != -1))
      {
        mStory = resultData.getParcelable("com.elviren.android.extra.story");
        getArguments().putParcelable("story", mStory);
        loadStory(null);
      }
    }
  }

  @Override
public void onResume()
  {
    super.onResume();
    // The volume keys adjust video sound while this fragment is resumed.
    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  public void pause() {
    if (Device.hasICS())
    {
      storyTextureVideoView.pause();
      return;
    }
    storyVideoView.pause();
  }

  public void play() {
    if (Device.hasICS())
    {
      storyTextureVideoView.start();
      return;
    }
    storyVideoView.start();
  }

  public void seekToMillis(int millis) {
    if (Device.hasICS())
    {
      storyTextureVideoView.seekTo(millis);
      return;
    }
    storyVideoView.seekTo(millis);
  }

  public void showProgress(boolean show)
  {
    if (show)
    {
      storyVideoProgressBar.setVisibility(View.VISIBLE);
      return;
    }
    // Hiding uses GONE, so the bar's space is freed; loadStory only ever makes it visible.
    storyVideoProgressBar.setVisibility(View.GONE);
  }
}
