/*
 * Runs the main screen: list fragments in the content frame, chosen from a left navigation drawer
 * and a right search drawer, and a story overlay that plays the selected story. A story plays
 * through one of three paths: a player fragment built from the story's YouTube id, a
 * StoryVideoFragment that hands back a MediaPlayer, or a cast session that gets a headless
 * controller fragment tagged "task". The youtubePlayer, mediaPlayer and cast checks inside
 * isPlaying, play, pause and seekTo let the controls, drawers and mini controller work the same
 * way whichever player is active. The overlay depends on shared state: mStory, playlist and the
 * player references. Server actions go through mRequestManager and are recorded in mRequestList,
 * so the result callbacks act only on requests sent from here. Lifecycle order matters: onResume
 * registers the cast listeners, onPause removes them and drops the player references, and
 * onPostResume rebuilds the overlay through onRestoreStory.
 */
package com.elviren.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.a.a.c;
import com.google.sample.castcompanionlibrary.a.c.b;
import com.google.sample.castcompanionlibrary.a.c.d;
import com.google.sample.castcompanionlibrary.a.d.e;
import com.google.sample.castcompanionlibrary.a.d.i;
import com.google.sample.castcompanionlibrary.a.j;
import com.google.sample.castcompanionlibrary.b.a;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.elviren.android.ElviRenApp;
import com.elviren.android.R;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.config.Constants;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.models.Category;
import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.SearchQuery;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.models.Topic;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.models.UserToProvider;
import com.elviren.lib.android.ui.CompatSettingsActivity;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.ui.SettingsActivity;
import com.elviren.lib.android.utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of every child fragment, player and cast component, so each
 * one reports back to this single activity rather than to the others.
 */
public class StoryListActivity extends MWNActivity  implements c.b, c.d, c.e, c.g, c.c_2,
															   RequestManager.RequestListener, com.google.sample.castcompanionlibrary.a.d.c,
															   MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
															   MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
															   GroupListFragment.Callbacks, LeftDrawerListFragment.Callbacks,
															   ProviderListFragment.Callbacks, ProviderOptionsDialogFragment.ProviderOptionsDialogListener,
															   SearchListFragment.Callbacks, SimilarStoriesListFragment.Callbacks,
															   StoryDetailFragment.Callbacks, StoryListFragment.Callbacks,
															   StoryOptionsDialogFragment.StoryOptionsDialogListener,
															   TopicFragment.Callbacks {
	
	/**
	 * Holds both drawers. onCreate locks the right drawer closed, showing a story locks every
	 * drawer, and removeStoryFragments unlocks the right one only when a search list fills the
	 * content frame.
	 */
	private DrawerLayout mDrawerLayout;
	// Action bar logos while a drawer is closed or open, and the title of the selected section
	int logo = R.drawable.ic_launcher, logo_large = R.drawable.ic_launcher;
	String mTitle;
	ActionBarDrawerToggle mDrawerToggle;
	View mLeftDrawer;
	private View mRightDrawer;
	/**
	 * onPrepareOptionsMenu reads the two open flags to choose the menu. becauseItemSelected defers
	 * onItemSelected(int, Bundle) until the left drawer has finished closing.
	 */
	boolean mLeftDrawerOpen = false, mRightDrawerOpen = false, becauseItemSelected = false;
	
	// Youtube Player
    c youtubePlayer;
    /**
     * Request code given to the player recovery dialog, and matched again in onActivityResult.
     */
    public static final int RECOVERY_DIALOG_REQUEST = 1;
    
    // Cast Player
    j mCastManager;
    MediaRouteButton mMediaRouteButton;
    private com.google.sample.castcompanionlibrary.a.a.c mCastConsumer;
    private CastCallbacks mCastCallbacks;
    private MiniController mMiniController;
    /**
     * castApplicationAvailable is one of the three conditions in isCasting and is set by the cast
     * consumer callbacks. castPresent only controls whether the route button is visible.
     */
    boolean castApplicationAvailable = false, castPresent = false;
    /**
     * Set through setStreamType. The value 2 is treated as a live stream when choosing the
     * controls and the play/pause icon.
     */
    private int mStreamType;
    /**
     * The cast controller fragment made for the most recent cast load in onItemSelected.
     */
    e mListener;
    
    // VideoView Player
    MediaPlayer mediaPlayer;
    
    // Story Layouts
    private View mediaControlBar;
    private SeekBar mediaProgress;
    TextView timeCurrentText;
    private TextView timeTotalText;
    private ImageButton prevStory, playPause, nextStory, shareStory;
    ImageButton fullScreen;
    private LinearLayout storyOverlayContainer;
    
    /**
     * mIsFullscreen follows the R.bool.landscape resource through configureVideoSize and
     * onFullscreen. playContinuously is reloaded from preferences on every shouldPlayNext call.
     */
    private boolean mIsFullscreen = false, playContinuously = false;
    boolean userSeeking = false;
	
	/**
	 * The story shown in the overlay. While casting it is kept after the overlay closes, so
	 * onRestoreStory can compare it with the story the remote session is playing.
	 * onSaveInstanceState saves it.
	 */
	Story mStory = null;
	/**
	 * Story-view id: null when no view exists yet, "-1" while a view request is pending, and
	 * otherwise the server id. onStoryVideoViewed describes how it moves between these.
	 */
	String mStoryViewId = null;
	/**
	 * Set by updatePlaylist. Neighbouring stories are found with indexOf(mStory), so prev/next
	 * depend on Story equality.
	 */
	ArrayList<Story> playlist = null;
	
	/**
	 * The last drawer selection, saved so that onDrawerClosed can replay it through
	 * onItemSelected.
	 */
	int requestType = -1;
	Bundle params = null;
	
	View.OnClickListener mediaControllerListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.prev:
					playPrev();
					break;
				case R.id.pause:
					if (isPlaying()){
						pause();
						playPause.setImageResource(R.drawable.ic_action_play);
					}else{
						play();
						playPause.setImageResource(R.drawable.ic_action_pause);
					}
					break;
				case R.id.next:
					playNext();
					break;
				case R.id.full_screen:
					if (Device.hasHoneycomb()){
						if (isFullscreen()){
				            ActivityInfo ai = null;
				            try {
				                ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				            } catch (NameNotFoundException e) {
				                e.printStackTrace();
				            }
				            int currentOrientation = 0;
				            if(ai!=null){
				                currentOrientation =ai.screenOrientation;
				            }
				            if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE|| currentOrientation==ActivityInfo.SCREEN_ORIENTATION_USER){
				                fullScreen.setImageResource(R.drawable.ic_action_full_screen);
				                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				            } else{
				                fullScreen.setImageResource(R.drawable.ic_action_return_from_full_screen);
				                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				            }
						}else{
							fullScreen.setImageResource(R.drawable.ic_action_return_from_full_screen);
			                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}else{
						if(playPause.isSelected()) playPause.callOnClick();
						removeStoryFragments();
					}
					break;
				case R.id.share:
					if (mStory == null) break;
					Intent shareIntent = new Intent();
	                shareIntent.setAction(Intent.ACTION_SEND);
	                shareIntent.putExtra(Intent.EXTRA_TEXT, mStory.storyReference());
	                shareIntent.setType("text/plain");
	                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_with)));
					break;
			}
			
		}
	};
	
	/**
	 * The "nav_tutorial" flag defaults to true, so only the first call opens the left drawer and
	 * then stores false. commit() writes synchronously, so the flag is saved before the method
	 * returns.
	 */
	public void showNavigationTutorial(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);        
    	if(prefs.getBoolean("nav_tutorial", true)){
    		mDrawerLayout.openDrawer(mLeftDrawer);
    		
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("nav_tutorial", false);
    		editor.commit();
    	}
	}
	
	/*  ** Methods **
	 * 
	 * For our MediaPlayer and Youtube player */
	final boolean isPlaying(){
		// The players are checked in a fixed order: youtubePlayer, then mediaPlayer, then the cast
		// session. Cast state is queried only when both local references are null, and either cast
		// exception falls through to false.
		if (youtubePlayer != null){
			return youtubePlayer.c(); // true = playing, false = is stopped or paused.
		}else if(mediaPlayer != null){
				return mediaPlayer.isPlaying();
		}else if(isCasting()){
			try {
				return mCastManager.v();
			} catch (d e) {
				e.printStackTrace();
			} catch (b e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when the video container is empty. It also does nothing when the container
	 * holds a fragment that is neither the YouTube player nor a StoryVideoFragment, such as the
	 * casting fragment.
	 */
	final void pause(){
		if(getVideoFragment() != null){
			if(youtubePlayer != null){
				youtubePlayer.b();
			}else{
				if(getVideoFragment() instanceof StoryVideoFragment){
					((StoryVideoFragment)getVideoFragment()).pause();
				}
			}
		}
	}
	
	/**
	 * Same dispatch as pause: the youtubePlayer reference comes first, and otherwise a
	 * StoryVideoFragment is resumed.
	 */
	final void play(){
		if(getVideoFragment() != null){
			if(youtubePlayer != null){
				youtubePlayer.a();
			}else{
				if(getVideoFragment() instanceof StoryVideoFragment){
					((StoryVideoFragment)getVideoFragment()).play();
				}
			}
		}
	}
	
	/**
	 * hasNext guarantees that currentIndex + 1 is within the list. If mStory is not in the
	 * playlist, indexOf gives -1, so a non-empty playlist starts at index 0. Setting seek_to to 0
	 * makes the next story start from the beginning, even if a position was saved for it earlier.
	 */
	final void playNext(){
		if(hasNext()){
			int currentIndex = playlist.indexOf(mStory);
			Story next = playlist.get(currentIndex + 1);
			next.seek_to = 0;
			onItemSelected(next);
		}
	}
	
	/**
	 * hasPrev requires an index above 0, so currentIndex - 1 is never negative. A story that is
	 * not in the playlist has no previous story.
	 */
	final void playPrev(){
		if(hasPrev()){
			int currentIndex = playlist.indexOf(mStory);
			Story prev = playlist.get(currentIndex - 1);
			prev.seek_to = 0;
			onItemSelected(prev);
		}
	}
	
	/**
	 * The position is in milliseconds and goes to whichever local player is active. While casting
	 * nothing happens here, because neither branch matches.
	 */
	final void seekTo(int milliseconds){
		if(getVideoFragment() != null){
			if(youtubePlayer != null){
				youtubePlayer.a(milliseconds);
			}else{
				if(getVideoFragment() instanceof StoryVideoFragment){
					((StoryVideoFragment)getVideoFragment()).seekToMillis(milliseconds);
				}
			}
		}
	}
	
	/**
	 * Returns 0 when there is no local player, including while casting. percentPlayed then reports
	 * 0 instead of dividing by zero.
	 */
	final int getDurationMillis(){
		if (youtubePlayer != null){
			return youtubePlayer.e();
		}else if(mediaPlayer != null){
			return mediaPlayer.getDuration();
		}
		return 0;
	}
	
	final int getCurrentTimeMillis(){
		if (youtubePlayer != null){
			return youtubePlayer.d();
		}else if(mediaPlayer != null){
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}
	
	/**
	 * At most one polling thread is kept. startMediaControlsLooper interrupts the previous one
	 * before it starts a replacement.
	 */
	private Thread mediaControlsLooper;
	/**
	 * Runs PlaybackProgressRunnable on a background thread: it polls the active player every 100 ms
	 * for as long as a player exists, posts the UI updates through the Handler and reports the
	 * story views.
	 */
	private void startMediaControlsLooper(final SeekBar mediaProgress, final TextView timeCurrentText,
			final TextView timeTotalText, final ImageButton playPause, final ImageButton fullscreen) {
		// Interrupts the previous poller so that repeated syncMediaControls calls, one for each
		// new player, do not leave several threads updating the same views.
		if (mediaControlsLooper != null) {
			mediaControlsLooper.interrupt();
		}
		
		// A Handler built with no arguments binds to the Looper of the calling thread. That is the
		// UI thread in the callbacks that reach here, so updates posted through it run on the
		// thread that owns the views.
		final Handler handler = new Handler();
		Runnable r = new PlaybackProgressRunnable(this, handler, mediaProgress, timeTotalText, timeCurrentText, playPause, fullscreen);

		mediaControlsLooper = new Thread(r);
		mediaControlsLooper.start();
	}
	
	/* Return the current percentage of the video consumed.
	 * @param currentVideoTime: The current time the video is in.
	 * @param totalVideoTime: The total duration of the video.
	 */
	final int percentPlayed(final int currentVideoTime, final int totalVideoTime) {
		
		// The result is truncated, not rounded. For example, 30000 of 120000 ms gives 0.25 and
		// then 25, and 119999 of 120000 gives 99. A total of zero or less returns 0.
		int percent = 0;
		if (totalVideoTime > 0) {

			double answer = (double) currentVideoTime / totalVideoTime;
			answer *= 100;
			percent = (int) answer;
		}
		
		return percent;
	}
	
	/* Return the progress in hour, minutes, and seconds. Ex: 1:43:27
	 * @param millis: The current time the video is in.
	 */
	final String progressText(final int millis) {
		// Worked example: 6207000 ms gives hour 1, minutes 6207000/60000 = 103, 103 % 60 = 43, and
		// seconds 6207 % 60 = 27, which produces "1:43:27". For 65000 ms there is no hour part,
		// but the minutes are still padded: "01:05".
		String progress = "";
		int hour = (millis / (1000 * 60 * 60)), // Hour
		minutes = ((millis / (1000 * 60)) % 60), // Minutes
		seconds = ((millis / 1000) % 60); // Seconds
		
		if(hour > 0)
			progress += hour+":";
		
		if(minutes >= 0){
			if(minutes > 9)
				progress += minutes+":";
				else
					progress += "0"+minutes+":";
		}
		
		if(seconds > 9)
			progress += seconds;
			else
				progress +="0"+ seconds;
		
		return progress;
	}
	
	/**
	 * Both the MediaPlayer completion callback and the YouTube end callback arrive here. With
	 * continuous play, the next story starts, and on the last story playNext does nothing.
	 * Otherwise only a local MediaPlayer is rewound to the start.
	 */
	private void onStoryEnded(){
		if(shouldPlayNext()){
			playNext();
		}else{
			if(mediaPlayer != null){
				mediaPlayer.seekTo(0);
			}
		}
	}
	
	/**
	 * Preferences are read on every call, so a change made in settings takes effect for the next
	 * story without a restart. The default is false.
	 */
	public boolean shouldPlayNext(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		playContinuously = prefs.getBoolean("play_continuously", false);
		return playContinuously;
	}
	
	/**
	 * Only acts while casting. The increment is the step that onKeyDown passes, 0.1 up or -0.1
	 * down. Any exception is logged and shown as an error dialog, and playback is not changed.
	 */
	private void changeVolume(double volumeIncrement){
		if(isCasting()){
			try {
				mCastManager.b(volumeIncrement);
			} catch (Exception e) {
				Log.e(TAG, "changeVolume() Failed to change volume", e);
				Utils.showErrorDialog(this, R.string.failed_setting_volume);
			}
		}
	}
	
	/**
	 * The action view comes from MenuItemCompat because the menu belongs to the support action
	 * bar. The listener also receives the menu item.
	 */
	private void configureSearchView(final MenuItem item){

		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView, item));
		
		String hint = getString(R.string.menu_search_hint);
		searchView.setQueryHint(hint);

	}
	
	private JSONObject castPromotableFeature() throws JSONException{
		String title = "Feature Title";
		JSONArray newsArray = new JSONArray();
		newsArray.put("Item 1");
		newsArray.put("Item 2");
		newsArray.put("Item 3");
		newsArray.put("Item 4");
		return new JSONObject().put("title", title).put("items", newsArray);
	}
	
	public boolean hasCastPromotableFeature(){
		return false;
	}
	
	/**
	 * Shows the list fragment that belongs to the given request type.
	 * @param requestType
	 * @param params
	 */
	@Override
	public void onItemSelected(int requestType, Bundle params) {
		// Works in two passes. When the left drawer is open, the selection is stored and the
		// drawer closes, and then onDrawerClosed calls this method again to run the else branch.
		// The fields are stored first so that replay uses the same values.
		this.requestType = requestType;
		this.params = params;
		
		if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            becauseItemSelected = true;
            mDrawerLayout.closeDrawer(mLeftDrawer);
        }else{
        	FragmentManager fm = getSupportFragmentManager();
    		// Popping inclusively with a null name clears the whole back stack, so a top-level
    		// section starts with nothing to go back to, and back then leads to the exit path in
    		// onBackPressed.
    		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    		
    		// A top-level section shows the drawer indicator. Pushed sub-screens turn it off.
    		mDrawerToggle.setDrawerIndicatorEnabled(true);
    		
    		Bundle args = new Bundle();
        	args.putInt("savedStateRequestType", requestType);
    		args.putString("stateTitle", params.getString("title"));
    		args.putParcelable("stateDrawerItem",  params.getParcelable("drawer_item"));
    		// Only selections that carry an id pass it on. For the others, the
    		// savedStateRequestTypeId key is simply absent.
    		if(params.containsKey("id")){
    			args.putInt("savedStateRequestTypeId", params.getInt("id"));
    		}
    		// A search link's terms arrive as the search list's query.
    		args.putParcelable("searchQuery", params.getParcelable("searchQuery"));
    		
        	// Each group of request types gets its own fragment class, and any type not listed
        	// falls to the default story list. Each fragment replaces the content frame without a
        	// back stack entry.
        	switch(requestType){
        	case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_SPECIAL_INTEREST:
    		case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_NATIONAL:
    		case MWNRequestFactory.REQUEST_TYPE_PROVIDERS_LOCAL:
    			ProviderListFragment providersFragment = new ProviderListFragment();
    			providersFragment.setArguments(args);
    			fm.beginTransaction().replace(R.id.content_frame, providersFragment).commit();
    			break;
    		case MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC:
    			args.putBoolean("new_topic", true);
    			TopicFragment topicFragment = new TopicFragment();
    			topicFragment.setArguments(args);
    			fm.beginTransaction().replace(R.id.content_frame, topicFragment).commit();
    			break;
    		case MWNRequestFactory.REQUEST_TYPE_EDIT_TOPIC:
    			// Editing also sets new_topic to true. If a followed topic's id matches, it
    			// replaces searchQuery with topic.query.copy() and adds topic.copy() as
    			// stateTopic. If no topic matches, the searchQuery from params stays.
    			args.putBoolean("new_topic", true);
    			User user = getUserManager().getUser(true);
    			for(Topic topic : user.topics) {
    				if(topic.id == args.getInt("savedStateRequestTypeId")){
    					args.putParcelable("searchQuery", topic.query.copy());
    					args.putParcelable("stateTopic", topic.copy());
    				}
    			}
    			TopicFragment customTopicFragment = new TopicFragment();
    			customTopicFragment.setArguments(args);
    			fm.beginTransaction().replace(R.id.content_frame, customTopicFragment).commit();
    			break;
    		case MWNRequestFactory.REQUEST_TYPE_SEARCH_ALL:
    		case MWNRequestFactory.REQUEST_TYPE_SEARCH_PROVIDER:
    		case MWNRequestFactory.REQUEST_TYPE_SEARCH_GROUP:
    		case MWNRequestFactory.REQUEST_TYPE_SEARCH_STORY:
    			SearchListFragment searchesFragment = new SearchListFragment();
    			searchesFragment.setArguments(args);
    			fm.beginTransaction().replace(R.id.content_frame, searchesFragment).commit();
    			break;
			// Covers every other request type, such as provider, category, group and watch-later
			// lists, all shown as StoryListFragment.
			default:
				StoryListFragment storiesFragment = new StoryListFragment();
    			storiesFragment.setArguments(args);
    			fm.beginTransaction().replace(R.id.content_frame, storiesFragment).commit();
    			break;
    	}
        }   	
	}

	@Override
	public void onItemSelected(Story story) {
		// Forwards with no similar-stories list, so the story fragments get only the story.
		onItemSelected(story, null);
	}
	
	@Override
	public void onItemSelected(Story story, ArrayList<Story> similarStories) {
		// Local playback branch. Resetting mStoryViewId to null makes the first view report for
		// this story create a new view instead of updating the previous story's view.
		if(story != null && !isCasting()){
			mStory = story;
			mStoryViewId = null;
			
			Bundle args = new Bundle();
			args.putParcelable("story", story);
			if(similarStories != null) args.putParcelableArrayList("similar_stories", similarStories);
			
			// A story with a YouTube id gets the player fragment built from the API key and this
			// activity. onInitializationSuccess later stores the player and loads mStory from its
			// seek_to. Any other story gets a StoryVideoFragment, whose MediaPlayer arrives
			// through onPrepared.
			if(mStory.getYouTubeID() != null) {
				com.google.android.a.a.d storyVideoFragment = new com.google.android.a.a.d();
				storyVideoFragment.a(Constants.YOUTUBE_API_KEY, this);
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.story_video_container, storyVideoFragment).commit();
			}else {
				StoryVideoFragment storyVideoFragment = new StoryVideoFragment();
				storyVideoFragment.setArguments(args);
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.story_video_container, storyVideoFragment).commit();
			}
			
			StoryDetailFragment storyDetailFragment = new StoryDetailFragment();
			storyDetailFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.story_detail_container, storyDetailFragment).commit();
			
			storyOverlayContainer.setVisibility(View.VISIBLE);
			
			// Both player references are cleared so that isPlaying, the poller and the controls
			// ignore the previous story's player until the new one reports. syncMediaControls then
			// restarts the poller.
			if(mediaPlayer != null) mediaPlayer = null;
			
			if(youtubePlayer != null) youtubePlayer = null;
			
			syncMediaControls();
			configureVideoSize();
			// While the overlay is shown, the action bar is hidden and every drawer is locked
			// closed. removeStoryFragments reverses both.
			getSupportActionBar().hide();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else if(story != null && isCasting()){
			// Cast branch. The previous controller task is stopped first, because the new one is
			// added under the same "task" tag that stopTrickplayTimer looks up.
			stopTrickplayTimer();
			FragmentManager fm = getSupportFragmentManager();
            
            Bundle args = new Bundle();
            args.putInt("startPoint", story.seek_to);
            args.putBoolean("shouldStart", true);
            
            JSONObject customData = null;
    		Bundle media = story.toMediaBundle();
            try {
				// The story's "custom-data" string is parsed and extended with the user id. If any
				// JSONException occurs, the remaining additions are skipped.
				customData = new JSONObject(media.getString("custom-data"));
				customData.put("user_id", String.valueOf(this.getUserManager().getUser(true).id));
				if(hasCastPromotableFeature()) customData.put("feature", castPromotableFeature());
				// With continuous play on, the playlist from the current story to the end is sent
				// along, when the story is in it. For example, with 5 stories and the current one
				// at index 2, items 2, 3 and 4 are sent.
				if(playlist != null && this.shouldPlayNext() && playlist.contains(story)){
					JSONArray playlistJSON = new JSONArray();
					int currentIndex = playlist.indexOf(story);
					for(int i = currentIndex; i < playlist.size(); i ++ ){
						playlistJSON.put(playlist.get(i).toJSONObject());
					}
					customData.put("playlist", playlistJSON);
				}
			} catch (JSONException e) {
			}
            // The headless controller fragment gets the media bundle, the start position taken
            // from seek_to, and the custom data as a string. Storing it in mListener lets the cast
            // controller callbacks reach this activity's controls.
            args.putParcelable("media", media);
            args.putString("customData", customData.toString());
            i task = i.a(args);
            
            fm.beginTransaction().add(task, "task").commit();
            mListener = task;
            setOnVideoCastControllerChangedListener(mListener);
            
            // mStory is set only after the cast task is queued. mStoryViewId is reset for the same
            // reason as in the local branch.
            mStory = story;
            mStoryViewId = null;
            
            Bundle args2 = new Bundle();
            args2.putParcelable("story", story);
            if(similarStories != null) args2.putParcelableArrayList("similar_stories", similarStories);
            // StoryVideoCastingFragment only displays the cast state. setPlaybackStatus, setLine1,
            // setLine2, setImage and showLoading update it only while it occupies the video
            // container.
            StoryVideoCastingFragment fragment = new StoryVideoCastingFragment();
            fragment.setArguments(args2);
            getSupportFragmentManager().beginTransaction()
            	.replace(R.id.story_video_container, fragment).commit();
			
			StoryDetailFragment storyDetailFragment = new StoryDetailFragment();
			storyDetailFragment.setArguments(args2);
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.story_detail_container, storyDetailFragment).commit();
			
			storyOverlayContainer.setVisibility(View.VISIBLE);
			
			if(mediaPlayer != null) mediaPlayer = null;
			
			if(youtubePlayer != null) youtubePlayer = null;
			
			syncMediaControls();
			configureVideoSize();
			getSupportActionBar().hide();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onItemSelected(Group group) {
		// A group opens as a provider-group list. The provider id is needed along with the group
		// id.
		Bundle args = new Bundle();
		args.putString("title", group.group_name);
		args.putInt("id", group.id);
		args.putInt("provider_id", group.provider_id);

		onSubItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP, args);
	}

	@Override
	public void onItemSelected(Provider provider) {
		// A provider opens as a provider story list, keyed by its id.
		Bundle args = new Bundle();
		args.putString("title", provider.name);
		args.putInt("id", provider.id);
		
		onSubItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER, args);
	}

	@Override
	public void onItemSelected(SearchQuery searchQuery) {
		// The search drawer closes before the results appear.
		if(mDrawerLayout.isDrawerOpen(mRightDrawer)){
			mDrawerLayout.closeDrawer(mRightDrawer);
		}
		
		Bundle args = new Bundle();
		args.putInt("savedStateRequestType", searchQuery.getRequestType());
		args.putString("stateTitle", searchQuery.getSearch());
		args.putParcelable("searchQuery", searchQuery);
		SearchListFragment searchesFragment = new SearchListFragment();
		searchesFragment.setArguments(args);
		// Unlike top-level sections, search results are pushed onto the back stack, so back
		// returns to the previous list.
		getSupportFragmentManager().beginTransaction().addToBackStack(null).
			replace(R.id.content_frame, searchesFragment).commit();
			
		// The drawer indicator stays off until onBackPressed finds an empty back stack.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean removeStoryFragments(){
		// The result tells onBackPressed whether this press only closed the story overlay.
		boolean hasStoryDetailFragment = false;
		Utils.log(TAG, "removeStoryFragments()");
		
		// Acts if either story fragment is present. Only then are the overlay, the drawers and the
		// window flags reset.
		if(getVideoFragment() != null || getDetailFragment() != null){
			hasStoryDetailFragment = true;
			
			// While casting, mStory is kept so that onRestoreStory can match it with the remote
			// session, and only the controller timer stops. Otherwise the story is cleared.
			if(!isCasting()){
				mStory = null;
			}else{
				stopTrickplayTimer();
			}
			
			if(youtubePlayer != null) youtubePlayer = null;
			
			if(mediaPlayer != null) mediaPlayer = null;
			
			getSupportActionBar().show();
			// Both story fragments are removed in one transaction, so the video and the detail
			// disappear together.
			getSupportFragmentManager().beginTransaction()
				.remove(getVideoFragment())
				.remove(getDetailFragment())
				.commit();

			storyOverlayContainer.setVisibility(View.GONE);
			
			// Gravity.START exists only from API 14, so older devices use LEFT. Only the left
			// drawer is unlocked here, and the right one stays locked unless a search list is
			// showing.
			if(Device.hasICS())
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
			else
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
			
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if(fragment instanceof SearchListFragment && Device.hasICS()){
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
			}else if(fragment instanceof SearchListFragment){
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
			}
			
			// Undoes the low-profile system UI that configureVideoSize sets for full-screen
			// playback.
			if (Device.hasICS()) {
				getWindow().getDecorView().setSystemUiVisibility(0);
			}
			
			// Clears the full-screen flag set for tablets and the keep-screen-on flag set by
			// onPlaying and onVideoStarted.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		return hasStoryDetailFragment;
	}

	@Override
	public void onShowSimilarStories(Story story) {
		// The similar-stories list is tagged "similar_stories" and pushed onto the back stack. The
		// indicator goes off and the overlay closes, so the list is visible.
		Bundle args = new Bundle();
		args.putParcelable("story", story);
		args.putString("stateTitle", getString(R.string.similar_stories));
		SimilarStoriesListFragment similarStoriesFragment = new SimilarStoriesListFragment();
		similarStoriesFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, similarStoriesFragment, "similar_stories")
			.addToBackStack(null).commit();
		
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		removeStoryFragments();
	}
	
	@Override
	public void onSubItemSelected(int requestType, Bundle params) {
		// Builds the arguments the story list reads. Category and group lists need the provider id
		// as well as their own id, while a provider list needs only its id.
		Bundle args = new Bundle();
		args.putInt("savedStateRequestType", requestType);
		args.putString("stateTitle", params.getString("title"));
		
		switch(requestType){
			case MWNRequestFactory.REQUEST_TYPE_PROVIDER:
				args.putInt("savedStateRequestTypeId", params.getInt("id"));
				break;
			case MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY:
				args.putInt("savedStateRequestTypeProviderId", params.getInt("provider_id"));
				args.putInt("savedStateRequestTypeId", params.getInt("id"));
				break;
			case MWNRequestFactory.REQUEST_TYPE_PROVIDER_GROUP:
				args.putInt("savedStateRequestTypeProviderId", params.getInt("provider_id"));
				args.putInt("savedStateRequestTypeId", params.getInt("id"));
				break;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		StoryListFragment fragment = new StoryListFragment();
		fragment.setArguments(args);
		// The sub-list goes onto the back stack, so back returns to the parent list. Any open
		// story is then closed.
		fm.beginTransaction().addToBackStack(null).replace(R.id.content_frame, fragment).commit();
		
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		removeStoryFragments();
	}

	@Override
	public void closeActivity(){
		// Only the cast controller timer is stopped. The activity itself stays open.
		stopTrickplayTimer();
	}

	@Override
	public void onBuffering(boolean isBuffering) {
		
		
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override
	public void onPlaying() {
		// The screen stays on while a video plays. onPaused, onStopped and removeStoryFragments
		// clear the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onPaused(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onSeekTo(int millis) {

		
	}

	@Override
	public void onStopped() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}

	@Override
	public void onAdStarted() {
		
	}

	@Override
	public void onError(c.a reason) {
		
	}

	@Override
	public void onLoaded(String videoId) {
		
	}

	// If the video finished, call the next video in the sequence
	// provided it isn't the last video in the rotation
	@Override
	public void onVideoEnded() { // On finish call next video in sequence
		onStoryEnded();
	}

	@Override
	public void onLoading() {
		
	}

	@Override
	public void onVideoStarted() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPlaylistEnded() {
		
	}

	public void openLeftDrawer(){
		mDrawerLayout.openDrawer(mLeftDrawer);
	}
	
	public void openRightDrawer(){
		mDrawerLayout.openDrawer(mRightDrawer);
	}
	
	@Override
	public void onProviderFollowedChange(Provider provider, boolean follow) {
		// Follows every category of the provider through one request built from these params.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userto_provider[provider_id]", String.valueOf(provider.id));
		params.put("userto_provider[all_categories]", String.valueOf(true)); // Follow all categories
		LeftDrawerListFragment leftDrawerFragment = (LeftDrawerListFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		DrawerItem providerItem = new DrawerItem(provider.id, DrawerItem.NAVITEM, provider.name, MWNRequestFactory.REQUEST_TYPE_PROVIDER, -1, provider.logo_url);
		// channelItem is built only to find the index of the local-channels entry through indexOf,
		// so it must compare equal to the drawer's own item.
		DrawerItem channelItem = new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.local_channels), MWNRequestFactory.REQUEST_TYPE_PROVIDERS_LOCAL, R.drawable.ic_action_new, null);
		int channelHeaderIndex = leftDrawerFragment.mDrawerItems.indexOf(channelItem);
		User user = getUserManager().getUser(true);
		
		Request request = null;
		
		// The user model and the drawer change at once, before the server answers. If the request
		// fails, onRequestConnectionError and onRequestDataError call syncUserAccount to
		// reconcile. The create request is sent even when the provider was already followed.
		if(follow){
			/**follow the provider. don't follow if already following**/
			if(!user.providers.contains(provider)){
				ArrayList<UserToProvider> userToProviders = new ArrayList<UserToProvider>();
				// Adds one UserToProvider for each of the user's categories, with -1 as the link
				// id.
				for(int i = 0; i < (user.categories.size()); i++){
					userToProviders.add(new UserToProvider(-1, user.id, provider.id, user.categories.get(i).id));
				}
				user.userToProviders.addAll(userToProviders);
				user.providers.add(provider);
				Collections.sort(user.providers, new Provider.ProviderComparator());
				int providerIndex = user.providers.indexOf(provider);

				// Followed providers sit just above the channel header, in sorted order. Example:
				// after adding, there are 4 providers and the new one sorts to index 1, so offset
				// = 4 - 2 = 2. The item goes in at channelHeaderIndex - 2, leaving two provider
				// rows between it and the header.
				int offset = user.providers.size() - (providerIndex + 1);
				leftDrawerFragment.mListAdapter.getAllItems().add(channelHeaderIndex - offset, providerItem);
				leftDrawerFragment.mListAdapter.notifyDataSetChanged();
			}

			// make request to follow all categories
			request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER, params, true);
		} else {
			/**unfollow the provider**/	
			ArrayList<UserToProvider> userToProviders = new ArrayList<UserToProvider>();
			// The entries built here are removed with removeAll, which matches by UserToProvider
			// equality. The drawer row is removed by DrawerItem equality in the same way.
			for(int i = 0; i < (user.categories.size()); i++){
				userToProviders.add(new UserToProvider(-1, user.id, provider.id, user.categories.get(i).id));
			}
			user.userToProviders.removeAll(userToProviders);
			user.providers.remove(provider);
			leftDrawerFragment.mListAdapter.remove(providerItem);
			leftDrawerFragment.mListAdapter.notifyDataSetChanged();

			// make request to unfollow all categories
			request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER, params, false);

		}
		
		// The request is recorded so that the result callbacks recognise it and act on it.
		if(request != null){
			mRequestManager.execute(request, this);
			mRequestList.add(request);
		}

		// The content fragment is refreshed so that its follow state matches the changed user. The
		// cast assumes the content frame holds an MWNFragment.
		MWNFragment currentFragment = (MWNFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
		currentFragment.syncState();

	}
	
	@Override
	public void onTopicFollowedChange(Topic topic, boolean follow) {
		// Works like onProviderFollowedChange, except that following an already-followed topic
		// sends no request, and unfollowing a topic with id -1 returns before anything changes.
		HashMap<String, String> params = new HashMap<String, String>();
		LeftDrawerListFragment leftDrawerFragment = (LeftDrawerListFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		DrawerItem topicItem = new DrawerItem(topic.id, DrawerItem.NAVITEM, topic.title, MWNRequestFactory.REQUEST_TYPE_EDIT_TOPIC, -1, null);
		DrawerItem newTopicItem = new DrawerItem(-1, DrawerItem.NAVITEM, getString(R.string.new_topic), MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC, R.drawable.ic_action_new, null);
		int topicHeaderIndex = leftDrawerFragment.mDrawerItems.indexOf(newTopicItem);
		User user = getUserManager().getUser(true);
		
		Request request = null;
		
		if(follow){
			params.putAll(topic.getTopicParams());
			/**follow the topic. don't follow if already following**/
			if(!user.topics.contains(topic)){
				user.topics.add(topic);
				Collections.sort(user.topics, new Topic.TopicComparator());
				int topicIndex = user.topics.indexOf(topic);

				// Uses the same insertion rule as for providers, counted back from the new-topic
				// entry. Example: 3 topics with the new one last gives offset 0, so it goes
				// directly above that entry.
				int offset = user.topics.size() - (topicIndex + 1);
				leftDrawerFragment.mListAdapter.getAllItems().add(topicHeaderIndex - offset, topicItem);
				leftDrawerFragment.mListAdapter.notifyDataSetChanged();
				request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC, params, true);
			}
		} else {
			// A topic without an id was never saved
			if(topic.id == -1) return;
			
			/**unfollow the topic**/
			params.put("id", String.valueOf(topic.id));
			// Unfollowing sends the topic id. The topic is removed from the user and from the
			// drawer before the server confirms.
			user.topics.remove(topic);
			leftDrawerFragment.mListAdapter.remove(topicItem);
			leftDrawerFragment.mListAdapter.notifyDataSetChanged();
			request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_DELETE_TOPIC, params, false);
		}
		
		if(request != null){
			mRequestManager.execute(request, this);
			mRequestList.add(request);
		}

		MWNFragment currentFragment = (MWNFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
		currentFragment.syncState();
	}
	
	public void onProviderOptionsOverflowClicked(View anchor, Provider provider) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
    	// Any open options dialog is removed in the same transaction that shows the new one, so
    	// only one dialog exists under the "optionsDialog" tag.
    	Fragment prev = fm.findFragmentByTag("optionsDialog");
    	if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack makes back dismiss the dialog.
        ft.addToBackStack(null);
		// The anchor's position in the window is passed on so that the dialog can appear next to
		// the overflow button.
		int[] xyLocation = new int[2];
		anchor.getLocationInWindow(xyLocation);
        DialogFragment optionsDialogFragment = ProviderOptionsDialogFragment.newInstance(provider, this, xyLocation);
        optionsDialogFragment.show(ft, "optionsDialog");
	}

	@Override
	public void onProviderOptionsOverflowItemClicked(int optionId, final Provider provider){
		// Only the follower option is handled here. Any other option id does nothing.
		switch(optionId){
		case R.id.followerOptionsTextView:
			final User user = this.getUserManager().getUser(true);
			final ArrayList<Category> allCategories = user.categories;
			
			CharSequence[] categoryTitles = new CharSequence[allCategories.size()];
			final boolean[] checkedCategories = new boolean[allCategories.size()];
			for(int i = 0; i < allCategories.size(); i++){
				final Category category = allCategories.get(i);
				categoryTitles[i] = category.category_name;
				// Each category row is pre-checked according to whether the user already follows
				// this provider in that category. Changes go to MultiChoiceCategoryListener.
				checkedCategories[i] = user.following(provider, category);
			}
			AlertDialog.Builder categoriesAlertDialogBuilder = new AlertDialog.Builder(this);
			categoriesAlertDialogBuilder
					.setIcon(R.drawable.ic_action_accept)
					.setTitle(R.string.follower_options)
					.setMultiChoiceItems(categoryTitles, checkedCategories, new MultiChoiceCategoryListener(this, provider, allCategories));
			categoriesAlertDialogBuilder.show();
			break;
		}
	}
	
	@Override
	public void onStoryOptionsOverflowClicked(View anchor, Story story) {
		// Same single-dialog replacement and back stack handling as the provider options dialog.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
    	Fragment prev = fm.findFragmentByTag("optionsDialog");
    	if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
		int[] xyLocation = new int[2];
		anchor.getLocationInWindow(xyLocation);
        DialogFragment optionsDialogFragment = StoryOptionsDialogFragment.newInstance(story, this, xyLocation);
        optionsDialogFragment.show(ft, "optionsDialog");
	}
	
	@Override
	public void onStoryOptionsOverflowItemClicked(int optionId, int storyId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("story_id", String.valueOf(storyId));
		Request request = null;
		
		// Each option builds one request for this story. An option id not listed here sends
		// nothing.
		switch(optionId){
			case R.id.watchLaterTextView:
				request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_ADD_WATCH_LATER, params, true);
				break;
			case R.id.removeTextView:
				User user = getUserManager().getUser(true);
		    	params.put("user_id", String.valueOf(user.id));
		    	
		    	request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_REMOVE_WATCH_LATER, params, false);
				break;
			case R.id.shareTextView:
				// Sharing both records the share with the server and opens the system chooser with
				// the story's web address, built as MWN.baseUrl() + "/Story/" + id.
				params.put("social_network", "Android unknown");
				request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_STORY_SHARE, params, true);
				Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, MWN.baseUrl() + "/Story/" + String.valueOf(storyId));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_with)));
				break;
		}

		if(request != null){
			mRequestManager.execute(request, this);
			mRequestList.add(request);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The indicator state and the open story survive recreation. A null mStory is not written,
		// so restore reads null for it.
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putBoolean("stateDrawerIndicator", mDrawerToggle.isDrawerIndicatorEnabled());
		if(mStory != null) savedInstanceState.putParcelable("stateStory", mStory);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mDrawerToggle.setDrawerIndicatorEnabled(savedInstanceState.getBoolean("stateDrawerIndicator", true));
		mStory = savedInstanceState.getParcelable("stateStory");
	}

	@Override
	public void onStoryLinkClicked(Bundle args) {
		// Opens a story known only by its id. A loading fragment fills the video container and the
		// detail fragment gets the same arguments. mStory is not set here.
		stopTrickplayTimer();
		Bundle storyArgs = new Bundle();
		storyArgs.putAll(args);
		Fragment fragment = new StoryVideoLoadingFragment();
		fragment.setArguments(storyArgs);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.story_video_container, fragment).commit();

		StoryDetailFragment storyDetailFragment = new StoryDetailFragment();
		storyDetailFragment.setArguments(storyArgs);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.story_detail_container, storyDetailFragment).commit();

		getSupportActionBar().hide();
		storyOverlayContainer.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		syncMediaControls();
		configureVideoSize();
	}
	
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// Only requests sent from here are handled, and each is dropped from mRequestList first so
		// it is not handled twice.
		super.onRequestConnectionError(request, statusCode);
		
		// A failed follow or unfollow of a channel or topic resyncs the drawer to undo the
		// optimistic change.
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
			// A failed follow or topic change resyncs the drawer. A failed view report restores
			// mStoryViewId from the request's own id, which clears the "-1" pending state.
			switch(request.getRequestType()){
				case MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER:
				case MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER:
				case MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC:
				case MWNRequestFactory.REQUEST_TYPE_DELETE_TOPIC:
					LeftDrawerListFragment leftDrawer = (LeftDrawerListFragment)getSupportFragmentManager().findFragmentById(R.id.left_drawer);
					leftDrawer.syncUserAccount();
					break;
				case MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW:
				case MWNRequestFactory.REQUEST_TYPE_UPDATE_STORY_VIEW:
					// The view is reported again: created anew, or updated under its own id.
					mStoryViewId = request.getString("id");
					break;
			}
		}
	}

	@Override
	public void onRequestDataError(Request request) {
		super.onRequestDataError(request); 
		
		// A data error is handled exactly like a connection error.
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
			
			switch(request.getRequestType()){
				case MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER:
				case MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER:
				case MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC:
				case MWNRequestFactory.REQUEST_TYPE_DELETE_TOPIC:
					LeftDrawerListFragment leftDrawer = (LeftDrawerListFragment)getSupportFragmentManager().findFragmentById(R.id.left_drawer);
					leftDrawer.syncUserAccount();
					break;
				case MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW:
				case MWNRequestFactory.REQUEST_TYPE_UPDATE_STORY_VIEW:
					mStoryViewId = request.getString("id");
					break;
			}
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		
		// Successful results: watch-later toasts, storing the story-view id, and resyncing the
		// drawer after follow changes.
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
			switch(request.getRequestType()){
				case MWNRequestFactory.REQUEST_TYPE_ADD_WATCH_LATER:
					// If resultData lacks "success", it counts as a failure.
					if(resultData.getBoolean("success", false)){
						Utils.showToast(this, R.string.new_watch_later_success);
					}else{
						Utils.showToast(this, R.string.new_watch_later_failure);
					}
					break;
				case MWNRequestFactory.REQUEST_TYPE_REMOVE_WATCH_LATER:
					if(resultData.getBoolean("success", false)){
						Utils.showToast(this, R.string.remove_watch_later_success);
						Story story = new Story();
						// The story id comes back from the request's string parameter, so it is
						// parsed as an int.
						story.id = Integer.parseInt(request.getString("story_id"));
						Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
						// Removing from watch later only changes the list when that list is the
						// watch-later list; other content, such as search
						// results, stays. The Story is built with only its id for the lookup.
						if(fragment instanceof StoryListFragment && fragment.getArguments().getInt("savedStateRequestType") == MWNRequestFactory.REQUEST_TYPE_USER_WATCH_LATER){
							((StoryListFragment)fragment).removeStoryItem(story);
						}
					}else{
						Utils.showToast(this, R.string.remove_watch_later_failure);
					}
					break;
				case MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW:
				case MWNRequestFactory.REQUEST_TYPE_UPDATE_STORY_VIEW:
					// Storing the returned id ends the pending "-1" state, so the next report with
					// a positive duration sends an update.
					mStoryViewId = resultData.getString("story_view_id");
					break;
				case MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER:
				case MWNRequestFactory.REQUEST_TYPE_DELETE_USERTO_PROVIDER:
				case MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC:
				case MWNRequestFactory.REQUEST_TYPE_DELETE_TOPIC:
					LeftDrawerListFragment leftDrawer = (LeftDrawerListFragment)getSupportFragmentManager().findFragmentById(R.id.left_drawer);
					leftDrawer.syncUserAccount();
					break;
			}
		}
	}
	
	@Override
	public void onPrevious(){
	}

	@Override
	public void onNext() {
	}
	
	public boolean hasPrev(){
		// indexOf gives -1 for a story not in the list, and -1 is not above 0, so there is no
		// previous story.
		return playlist != null && playlist.indexOf(mStory) > 0;
	}
	
	public boolean hasNext(){
		// Example: with 3 stories, index 2 gives false and index 0 gives true. A story not in a
		// non-empty playlist gives -1, which counts as having a next story.
		return playlist != null && playlist.indexOf(mStory) < (playlist.size() - 1);
	}
	
	private void syncMediaControls(){
		// The controls are looked up lazily on first use. This method runs whenever a new player
		// or story appears.
		if(mediaControlBar == null) initMediaControls();
		
		if(hasPrev()){
			prevStory.setVisibility(View.VISIBLE);
		}else{
			prevStory.setVisibility(View.GONE);
		}
		
		if(hasNext()){
			nextStory.setVisibility(View.VISIBLE);
		}else{
			nextStory.setVisibility(View.GONE);
		}

		// The orientation toggle is hidden while casting.
		if(isCasting()){
			fullScreen.setVisibility(View.GONE);
		}else{
			fullScreen.setVisibility(View.VISIBLE);
		}
		
		// Local playback restarts the polling thread for the current player. Casting shows zeros
		// instead, because remote position updates arrive through updateSeekbar and
		// setPlaybackStatus.
		if(!isCasting()){
			startMediaControlsLooper(mediaProgress, timeCurrentText, timeTotalText, playPause, fullScreen);
		}else{
			mediaProgress.setProgress(0);
			timeCurrentText.setText(R.string._0_00);
			timeTotalText.setText(R.string._00_00);
			playPause.setImageResource(R.drawable.ic_action_pause);
			fullScreen.setImageResource(R.drawable.ic_action_full_screen);
		}
	}

	private void initMediaControls(){
		// The null check on mediaControlBar makes repeated calls do nothing after the first one,
		// and the cast callbacks rely on this too.
		if(mediaControlBar == null){
			mediaControlBar = findViewById(R.id.story_controller);
			mediaProgress = (SeekBar)findViewById(R.id.mediacontroller_progress);
			mediaProgress.setOnSeekBarChangeListener(new SeekBarListener(this));
			// A tap on the bar must not fall through to the overlay, which closes the story.
			mediaControlBar.setOnTouchListener(new TouchConsumer(this));
			timeCurrentText = (TextView)findViewById(R.id.time_current);
			timeTotalText = (TextView)findViewById(R.id.time_total);
			// One ControlClickListener instance serves all five buttons.
			ControlClickListener controlClickListener = new ControlClickListener(this);
			prevStory = (ImageButton)findViewById(R.id.prev);
			prevStory.setOnClickListener(controlClickListener);
			playPause = (ImageButton)findViewById(R.id.pause);
			playPause.setOnClickListener(controlClickListener);
			nextStory = (ImageButton)findViewById(R.id.next);
			nextStory.setOnClickListener(controlClickListener);
			shareStory = (ImageButton)findViewById(R.id.share);
			shareStory.setOnClickListener(controlClickListener);
			fullScreen = (ImageButton)findViewById(R.id.full_screen);
			fullScreen.setOnClickListener(controlClickListener);
		}
	}
	
    @Override@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBackPressed() {
    	// Back steps in order: close the story overlay, then pop the back stack, and only when
    	// neither applies run the exit path.
    	FragmentManager fm = getSupportFragmentManager();
    	if(!removeStoryFragments() && !fm.popBackStackImmediate()){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// "launched" is incremented in onStop. If the user has not rated, every fifth count
			// asks for a rating. For example, 10 shows the dialog, while 7 or 0 finish at once.
			int launches = prefs.getInt("launched", 0);
			if(prefs.getBoolean("rated", false)){
				finish();
			}else if(launches%5 == 0 && launches != 0){
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	        builder.setTitle(R.string.how_are_we_doing)
    	               .setMessage(R.string.rate_message)
    	               .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
    	                   public void onClick(DialogInterface dialog, int which) {
    	                	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StoryListActivity.this);
    	       				   // The rated flag is stored before leaving, so the prompt never
    	       				   // appears again. The store page is then opened for this package.
    	       				   SharedPreferences.Editor editor = prefs.edit();
    	    				   editor.putBoolean("rated", true);
    	    				   editor.commit();
    	    				   StoryListActivity.this.finish();
    	               		   Uri uri = Uri.parse("market://details?id=" + StoryListActivity.this.getPackageName());
    	               		   Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	               		   startActivity(goToMarket);
    	                   }
    	               })
    	               .setNegativeButton(R.string.nope, new DialogInterface.OnClickListener() {
    	                   public void onClick(DialogInterface dialog, int which) {
    	                	   StoryListActivity.this.finish();
    	                   }
    	               })
    	               .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
							@Override
							public void onCancel(DialogInterface dialog) {
								StoryListActivity.this.finish();
							}
						});
    	       builder.show();
			}else{
				finish();
			}
    	}else{
    		// The count is read after popBackStackImmediate, so popping the last pushed screen
    		// turns the drawer indicator back on.
    		int backStackEntryCount = fm.getBackStackEntryCount();
    		if(!mDrawerToggle.isDrawerIndicatorEnabled() && backStackEntryCount == 0){
    			mDrawerToggle.setDrawerIndicatorEnabled(true);
    		}
    	}
        
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The player initialization is retried through the current video fragment, whatever
        // resultCode is.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry app initialization if recovery was successful
            getYouTubePlayerProvider().a(Constants.YOUTUBE_API_KEY, this);
        }
    }
    
    /* UI Setup functions */
    @Override @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        
        // With readAgain set to false, the defaults are written only once, so values the user
        // changed later are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_notification, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_data_sync, false);
        
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		// The search drawer starts locked, so it cannot be swiped open.
		if(Device.hasICS()) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		else mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mLeftDrawer = findViewById(R.id.left_drawer_container);
		mRightDrawer = findViewById(R.id.right_drawer_container);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			
			/* Called when a drawer has settled in a completely closed state.
             * The user interface should be updated as appropriate. */
            @Override
			public void onDrawerClosed(View view) {
            	// The drawer flags are cleared and any selection deferred by onItemSelected is
            	// replayed now that the drawer is shut. Invalidating the menu makes
            	// onPrepareOptionsMenu choose by the content fragment.
            	mLeftDrawerOpen = false;
            	mRightDrawerOpen = false;
            	
            	// The flag is reset after the replay, so a later close does not repeat it.
            	if(becauseItemSelected){
            		onItemSelected(requestType, params);
            		
            		becauseItemSelected = false;
            	}
            	
                getSupportActionBar().setTitle(getString(R.string.app_name));
                getSupportActionBar().show();
                
            	supportInvalidateOptionsMenu();
            }

            /* Called when a drawer has settled in a completely open state.
             * The user interface should be updated as appropriate. */
            @Override
			public void onDrawerOpened(View view) {
            	// Only the local MediaPlayer is paused directly. Other players keep playing while
            	// a drawer is open.
            	if(mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
            	
            	mLeftDrawerOpen = false;
            	mRightDrawerOpen = false;
            	
            	// The view id tells the left drawer from the right one, and the left drawer also
            	// triggers the one-time navigation tutorial.
            	if(view.getId() == R.id.left_drawer_container){
                	mLeftDrawerOpen = true;
                	showNavigationTutorial();
            	}else{
            		mRightDrawerOpen = true;
            	}
                getSupportActionBar().show();
            	
                getSupportActionBar().setTitle(getString(R.string.app_name));
                
            	supportInvalidateOptionsMenu();
            }
            
            @Override
			public void onDrawerSlide(final View drawerView, final float slideOffset)
			{
				// Pausing starts as soon as a drawer begins to move, not only when it has fully
				// opened.
				if(slideOffset > 0){
					if(mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
				}
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    
	    storyOverlayContainer = (LinearLayout)findViewById(R.id.story_overlay_container);
	    // A press on the overlay background closes the story and consumes the event. The control
	    // bar's TouchConsumer keeps taps on the controls from reaching this listener.
	    storyOverlayContainer.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						removeStoryFragments();
						return true;
				}
				
				return false;
			}
	    	
	    });
	    
        // The route button and the mini controller are handed to mCastManager. Mini-controller
        // play/pause uses the same isPlaying, pause and play as the on-screen controls, and
        // opening its target restores the story.
        mCastManager = ElviRenApp.getCastManager(this, StoryListActivity.class);
    	
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
    	mCastManager.a(mMediaRouteButton);
    	mMiniController = (MiniController) findViewById(R.id.miniController);
    	mCastManager.a(mMiniController, new MiniController.OnMiniControllerChangedListener() {
    		
    		@Override
    		public void onPlayPauseClicked(View v) {
    			if(isPlaying()) pause();
    			else play();
    		}
    		
    		@Override
    		public void onTargetActivityInvoked(Context context) {
    			onRestoreStory();
    		}
    		
    		@Override
    		public void onFailed(int resourceId, int statusCode) {
    			Utils.showToast(StoryListActivity.this, resourceId);
    		}
    	});
    }
	
    /* Youtube Player Management */

	@Override @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onInitializationSuccess(c.h provider, c player,
			boolean wasRestored) {
		// The player is stored before anything else, because syncMediaControls and the controls
		// read youtubePlayer.
		youtubePlayer = player;

        youtubePlayer.a(c.f.CHROMELESS);
        // This activity is registered as the listener for each of the four player interfaces it
        // implements, each selected by a cast.
        youtubePlayer.a((c.d) this);
        youtubePlayer.a((c.e) this);
        youtubePlayer.a((c.g) this);
        youtubePlayer.a((c.b) this);
        // A restored player keeps its own state. Otherwise mStory, set in onItemSelected before
        // the fragment was created, is loaded at its seek_to.
        if (!wasRestored) {
            youtubePlayer.a(mStory.getYouTubeID(), mStory.seek_to);
        }
        
        syncMediaControls();
	}

	@Override
	public void onInitializationFailure(c.h provider,
			com.google.android.a.a.b errorReason) {
		if (errorReason.a()) {
	        // Recover from errors presented by the IFrame API when possible and beneficial
	        errorReason.a(this, RECOVERY_DIALOG_REQUEST).show();
	    } else { // Report player errors with their toString method
	        Utils.showToast(this, String.format(getString(R.string.YT_error_player),
	                errorReason.toString()));
	    }
	}

	/**
	 * Assumes the video container holds the player fragment created for a story with a YouTube id.
	 */
	public c.h getYouTubePlayerProvider() {
        return (com.google.android.a.a.d) getVideoFragment();
    }
	
	public boolean isFullscreen(){
	    return mIsFullscreen;
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {

		// Entering full screen while nothing plays starts playback. play does nothing if no story
		// fragment is present.
		if(!isPlaying() && isFullscreen) play();

	    mIsFullscreen = isFullscreen;
	}

	public boolean isUserSeeking() {
		return userSeeking;
	}
	
	/**
	 * Story views follow a small state machine held in mStoryViewId. Null means no view exists
	 * yet, so a create request is sent. Once a view has an id, each later call with a
	 * positive duration sends an update. "-1" means a request is in flight, and every
	 * call is ignored until onRequestFinished stores the returned id. So at most one view request
	 * runs at a time.
	 */
	public void onStoryVideoViewed(String storyId, int duration){
		Request request = null;
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(mStoryViewId == null){
			// We are starting a story, add a story view.
			params.put("story_id", storyId);
			params.put("duration", String.valueOf(duration));
			request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_NEW_STORY_VIEW, params, true);
			mStoryViewId = "-1"; // Set the story view as preparing an id
		}else if(!mStoryViewId.equals("-1") && duration > 0){
			// We are updating a story view that already has been initially created and has an id.
			params.put("id", mStoryViewId);
			params.put("duration", String.valueOf(duration));
			request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_UPDATE_STORY_VIEW, params, true);
			mStoryViewId = "-1"; // Set the story view as preparing an id
		}
		
		// A request equal to one already recorded is not sent a second time.
		if(request != null && !mRequestList.contains(request)){
			mRequestManager.execute(request, this);
			mRequestList.add(request);
		}
	}
	
	public boolean reportStoryViewed(int duration){
		boolean didReport = false;
		// Only durations divisible by 5 are reported. For example, 12 returns false and 15
		// reports. A duration of 0 also reports, but it can only create a view, because updates
		// need a positive duration.
		if(duration%5 == 0 && mStory != null){
			onStoryVideoViewed(String.valueOf(mStory.id), duration);
			didReport = true;
		}
		return didReport;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void configureVideoSize(){
		// Full screen follows the R.bool.landscape resource, re-read on each configuration change.
		onFullscreen(this.getResources().getBoolean(R.bool.landscape));
		
		// Low-profile system UI needs an open story, full screen and API 14 or later. Otherwise
		// the flags are reset to 0.
		if(mStory != null && isFullscreen() && Device.hasICS()){
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}else if(Device.hasICS()){
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(0);
		}

		// Only tablets get the window full-screen flag, and only while a story is full screen.
		if(mStory != null && isFullscreen() && Device.isTablet(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout.LayoutParams videoViewLayoutParams;
		videoViewLayoutParams = (LinearLayout.LayoutParams)getVideoContainer().getLayoutParams();
		// In full screen the video fills its parent's height. Otherwise the height follows the
		// display width at 16:9.
		if(isFullscreen()){
			videoViewLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		}else{
			int width = 0;
			// Display.getSize exists only from API 13, so older devices use getWidth.
			if(Device.hasHoneycombMR2()){
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			}else{
				Display display = getWindowManager().getDefaultDisplay(); 
				width = display.getWidth();
			}
			// Example: a width of 1080 gives 1080 / 1.7777778 = 607.5, which is truncated to 607
			// px.
			double height = width / 1.7777778d;
			videoViewLayoutParams.height = (int)height;
		}
		getVideoContainer().setLayoutParams(videoViewLayoutParams);
	}
	
	public DrawerLayout getDrawerLayout(){
		return mDrawerLayout;
	}

	public Fragment getDetailFragment(){
		return getSupportFragmentManager().findFragmentById(R.id.story_detail_container);
	}
	
	public Fragment getVideoFragment(){
		return getSupportFragmentManager().findFragmentById(R.id.story_video_container);
	}
	
	public View getDetailContainer(){
		// Returns the detail fragment's root view, or null when no detail fragment is attached.
		if(getDetailFragment() != null)
			return getDetailFragment().getView();
		else
			return null;
	}
	
	public View getVideoContainer(){
		return findViewById(R.id.story_video_container);
	}

	public View getVideoView(){
		// For the player fragment, its whole view is the video view. For any other story fragment,
		// the video view is its story_video_view child.
		if(getVideoFragment() instanceof com.google.android.a.a.d){
			return getVideoFragment().getView();
		}else if(getVideoFragment() != null){
			return getVideoFragment().getView().findViewById(R.id.story_video_view);
		}else{
			return null;
		}
	}
	
	public View getYouTubePlayerView(){
		if(getVideoFragment() instanceof com.google.android.a.a.d)
			return getVideoFragment().getView();
		else
			return null;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
        // Follows the same path as the YouTube end callback, so both players share the
        // continuous-play rule.
        onStoryEnded();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("MediaPlayer Error", String.valueOf(what)+ ":" + String.valueOf(extra));
		// Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion and
		// the story-end logic runs.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(getVideoFragment() instanceof StoryVideoFragment)
			((StoryVideoFragment)getVideoFragment()).showProgress(false);
		
		// The prepared player becomes the active local player, and syncMediaControls restarts the
		// poller for it.
		mediaPlayer = mp;
		syncMediaControls();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false marks every info event as unhandled.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// While casting, the volume keys change the remote volume by 0.1 per press, and other keys
		// use the default handling.
		if(isCasting()){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				changeVolume(0.1);
			}else{
				if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN){
					return super.onKeyDown(keyCode, event);
				}
				changeVolume(-0.1);
			}
			// After a volume change, the key goes to super only while something plays. For
			// example, when casting is paused, volume up returns true without calling super.
			handled = isPlaying() ? super.onKeyDown(keyCode, event) : true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mDrawerToggle.onConfigurationChanged(newConfig);
		
		configureVideoSize();
		
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
    
	@Override
	protected void onPostResume() {
    	super.onPostResume();
		// Runs after onResume has finished, so the cast state registered there is current when the
		// story is restored.
		onRestoreStory();
	}
	
	@Override
	protected void onResume() {
		// A fresh consumer and fresh callbacks are registered on every resume, and onPause
		// unregisters these same instances, so each pair stays matched.
		mCastManager = ElviRenApp.getCastManager(this, StoryListActivity.class);
		if (mCastManager != null) {
			mCastConsumer = new com.google.sample.castcompanionlibrary.a.a.a() {
				@Override
				public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
					castApplicationAvailable = true;
				}

				@Override
				public void onApplicationDisconnected(int errorCode) {
					// Losing the cast application or connection stops the controller timer and
					// makes isCasting false.
					castApplicationAvailable = false;
					stopTrickplayTimer();
				}

				@Override
				public void onDisconnected() {
					castApplicationAvailable = false;
					stopTrickplayTimer();
				}

				@Override
				public void onConnectivityRecovered() {
					castApplicationAvailable = true;
					Utils.showToast(StoryListActivity.this, R.string.connectivity_recovered);
				}

				@Override
				public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
					// Only controls the route button visibility, applied in onRestoreStory.
					castPresent = true;
				}

				@Override
				public void onConnectionSuspended(int cause) {
					Utils.showToast(StoryListActivity.this, R.string.connectivity_suspended);
				}

				@Override
				public void onFailed(int resourceId, int statusCode) {
					Utils.showToast(StoryListActivity.this, resourceId);
				}
			};
			mCastManager.a(mCastConsumer);
			mCastCallbacks = new CastCallbacks(this);
			mCastManager.a(mCastCallbacks);
			mCastManager.a(this, false);
			mCastManager.d();
		}
		super.onResume();
		// Leaves when the user has no token and is neither adding an account nor requesting a
		// token.
		if(getUserManager().getUser(true).missingToken() &&
				!getUserManager().getUser(true).addingAccount() && !getUserManager().getUser(true).requestingToken()){
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		// If we cannot find the CastManager, don't attempt to remove it.
		if (mCastManager != null) {
			// Removes the same instances that onResume added.
			mCastManager.b(mCastConsumer);
			mCastManager.b(mCastCallbacks);
			mCastManager.e();
		}
		super.onPause();
		// The player references are dropped, so playback helpers see no player. onPostResume
		// rebuilds the overlay through onRestoreStory.
		if(youtubePlayer != null) youtubePlayer = null;
		if(mediaPlayer != null) mediaPlayer = null;
	}

	@Override
	protected void onDestroy() {
		// If we cannot find the CastManager, don't attempt to use it.
		if (mCastManager != null) {
			// Handed to mCastManager in both directions, only when the mini controller was found.
			if (mMiniController != null) {
				mMiniController.a(mCastManager);
				mCastManager.a(mMiniController);
			}
			mCastManager.b(this);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The menu is rebuilt on every prepare. It is chosen by an open drawer first, and then by
		// the content fragment's type.
		menu.clear();
		if (mLeftDrawerOpen) {
			getMenuInflater().inflate(R.menu.fragment_drawer_list, menu);
		} else if(mRightDrawerOpen) {
			getMenuInflater().inflate(R.menu.fragment_topic, menu);
		} else {
			// Only the default story-list menu gets the search view.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if(fragment instanceof SearchListFragment){
				getMenuInflater().inflate(R.menu.fragment_search_list, menu);
			}else if(fragment instanceof ProviderListFragment ||
					fragment instanceof GroupListFragment){
				getMenuInflater().inflate(R.menu.fragment_provider_list, menu);
			}else if(fragment instanceof TopicFragment){
				getMenuInflater().inflate(R.menu.fragment_topic, menu);
			}else{
				getMenuInflater().inflate(R.menu.activity_story_list, menu);
				configureSearchView(menu.findItem(R.id.menu_search));
			}

			// The route item is attached only when the inflated menu contains it.
			if (mCastManager != null && menu.findItem(R.id.media_route_menu_item) != null) {
				mCastManager.a(menu, R.id.media_route_menu_item);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		return true;
	}
	
	@Override@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
	    // The drawer toggle gets the item first. Home goes through onBackPressed otherwise, so the
	    // up arrow follows the same back steps.
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		}else{
			switch(item.getItemId()){
				case android.R.id.home:
					onBackPressed();
					handled = true;
					break;
				case R.id.menu_settings:
				    Intent intent;
		        	// The settings screen is chosen by API level.
		        	if(Device.hasHoneycomb())
		        		intent = new Intent(this, SettingsActivity.class);
		        	else
		        		intent = new Intent(this, CompatSettingsActivity.class);
		        	startActivity(intent);
		        	handled = true;
		        	break;
		        case R.id.menu_contact_us:
		        	Uri uri = Uri.parse(MWN.contactUrl());
		        	Intent emailIntent = new Intent(Intent.ACTION_VIEW, uri);
		    	    startActivity(emailIntent);
		        	handled = true;
		        	break;
		        case R.id.menu_about:
		        	Intent aboutIntent = new Intent(this, AboutActivity.class);
		    	    startActivity(aboutIntent);
		        	handled = true;
			        break;
		        case R.id.menu_sign_out:
					// Sign-out is handled entirely by the user manager.
					getUserManager().deleteUser(this);
					handled = true;
		        	break;
		        case R.id.menu_adv_search:
		        	mDrawerLayout.openDrawer(mRightDrawer);
		        	handled = true;
		        	break;
				default:
					handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Increment the number of launches/visits
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Counts every stop, not only cold launches. This is the count onBackPressed uses to space
		// the rating prompt.
		int launches = prefs.getInt("launched", 0);
		launches++;
		editor.putInt("launched", launches);
		editor.commit();
	}

	// //////////////////////////////////////////////////////////////////////
	// Play-back controls
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void adjustControllersForLiveStream(boolean isLive) {
		if(mediaControlBar == null) initMediaControls();
		
		// Live streams hide the time labels and the seek bar. Other streams show them.
		int visibility = View.VISIBLE;
		if(isLive){
			visibility = View.GONE;
		}else{
			visibility = View.VISIBLE;
		}
		timeCurrentText.setVisibility(visibility);
		timeTotalText.setVisibility(visibility);
		mediaProgress.setVisibility(visibility);
	}

	@Override
	public void updateControllersStatus(boolean playing) {
		if(mediaControlBar == null) initMediaControls();
		
		// The controls change only when playback is running, and stream type 2 counts as live.
		if (playing) {
			// Stream type 2 is a live stream
			adjustControllersForLiveStream(this.mStreamType == 2);
		}
	}

	@Override
	public void setStreamType(int type) {
		mStreamType = type;
	}

	@Override
	public void setPlaybackStatus(int state) {
		a.a(TAG, "setPlaybackStatus(): state = " + state);
		if(getVideoFragment() instanceof StoryVideoCastingFragment){
			StoryVideoCastingFragment castingFragment = (StoryVideoCastingFragment)getVideoFragment();
			// Only acts when the casting fragment is in the video container. A state not listed
			// changes nothing.
			switch(state){
				case 1: // idle
					castingFragment.showLoading(false);
					playPause.setImageResource(R.drawable.ic_action_play);
					playPause.setVisibility(View.VISIBLE);
					castingFragment.setLine2(getString(R.string.casting_to_device, mCastManager.h()));
					break;
				case 2: // playing
					castingFragment.showLoading(false);
					// A playing live stream shows a stop icon instead of pause.
					if(mStreamType == 2){
						playPause.setImageResource(R.drawable.ic_action_stop);
					}else{
						playPause.setImageResource(R.drawable.ic_action_pause);
					}
					playPause.setVisibility(View.VISIBLE);
					castingFragment.setLine2(getString(R.string.casting_to_device, mCastManager.h()));
					break;
				case 3: // paused
					castingFragment.showLoading(false);
					playPause.setVisibility(View.VISIBLE);
					playPause.setImageResource(R.drawable.ic_action_play);
					castingFragment.setLine2(getString(R.string.casting_to_device, mCastManager.h()));
					break;
				// Buffering shows the loading indicator and a loading line, and leaves the
				// play/pause button as it was.
				case 4: // buffering
					castingFragment.showLoading(true);
					castingFragment.setLine2(getString(R.string.loading));
					break;
			}
		}
	}

	@Override
	public void showLoading(boolean visible) {
		if(getVideoFragment() instanceof StoryVideoCastingFragment)
			((StoryVideoCastingFragment)getVideoFragment()).showLoading(visible);
	}

	@Override
	public void setLine1(String text) {
		if(getVideoFragment() instanceof StoryVideoCastingFragment)
			((StoryVideoCastingFragment)getVideoFragment()).setLine1(text);
		
	}

	@Override
	public void setLine2(String text) {
		if(getVideoFragment() instanceof StoryVideoCastingFragment)
			((StoryVideoCastingFragment)getVideoFragment()).setLine2(text);
	}

	public void setOnVideoCastControllerChangedListener(e listener) {
		// A null listener is ignored, so the current one stays.
		if (listener != null) {
			mListener = listener;
		}
	}

	@Override
	public void setImage(Bitmap bm) {
		if(getVideoFragment() instanceof StoryVideoCastingFragment)
			((StoryVideoCastingFragment)getVideoFragment()).setImage(bm);
	}
	
	@Override
	public void updatePlaylist(ArrayList<Story> playlist) {
		// The list reference is stored as given, and hasPrev, hasNext and the cast playlist read
		// it later.
		this.playlist = playlist;
	}

	@Override
	public void updateSeekbar(int position, int duration) {
		// While casting, the seek bar range becomes the remote duration in ms; local playback sets
		// its own again. seek_to follows the remote position so that local playback can resume
		// from it.
		mediaProgress.setProgress(position);
		mediaProgress.setMax(duration);
		timeCurrentText.setText(progressText(position));
		timeTotalText.setText(progressText(duration));
		// The remote position is kept in seek_to, so local playback can resume from it.
		mStory.seek_to = position;
	}
	
	public void stopTrickplayTimer() {
		// Finds the headless controller by its "task" tag. Nothing happens when none is attached.
		i videoCastControllerFragment =  (i)getSupportFragmentManager().findFragmentByTag("task");
        if(videoCastControllerFragment != null) videoCastControllerFragment.b();
	}
	
	private void onRestoreStory(){
        // Re-checks the session here, because cast callbacks may have been missed while paused.
        if(mCastManager.f()) castApplicationAvailable = true;
		
		if(mMediaRouteButton != null){
	        mMediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.GONE);
		}
		
		// With no story, one is loaded from a cast intent's "media" extra, or else from the remote
		// session. Either way it is loaded only by id through onStoryLinkClicked, and only when
		// mCastManager.x() is true.
		if(mStory == null) {
			if(getIntent().hasExtra("media")){
				Bundle args = new Bundle();
				try {
					JSONObject customData = new JSONObject(getIntent().getBundleExtra("media").getString("custom-data"));
					// The id is read from the intent's "custom-data" JSON. A bad number or bad
					// JSON is printed and skipped.
					int story_Id = Integer.parseInt(customData.getString("story_id"));
					args.putInt("id", story_Id);
				
					if(mCastManager.x()){
						mCastManager.i();
						onStoryLinkClicked(args);
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (d e) {
					e.printStackTrace();
				} catch(b e){
					e.printStackTrace();
				}
			}else if(isCasting()){
				Bundle args = new Bundle();
				try {
					// The id comes from the custom data of the media the remote session is
					// playing.
					int story_Id = Integer.parseInt(mCastManager.y().getCustomData().getString("story_id"));
					args.putInt("id", story_Id);
				
					if(mCastManager.x()){
						mCastManager.i();
						onStoryLinkClicked(args);
					}
				} catch (d e) {
					e.printStackTrace();
				} catch (b e) {
					e.printStackTrace();
				}catch(NumberFormatException e){
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			try{
				// With a story kept while casting, the remote id decides the path: the same story
				// rebuilds the cast overlay through onItemSelected, and a different one is loaded
				// by id.
				if(isCasting() && mCastManager.x()){
					mCastManager.i();
					
					int id = Integer.parseInt(mCastManager.y().getCustomData().getString("story_id"));
					if(mStory.id == id){
						onItemSelected(mStory);
					}else{
						Bundle args = new Bundle();
						args.putInt("id", id);
						onStoryLinkClicked(args);
					}
				}else{
					// Without casting, the overlay is rebuilt only if a video fragment survived,
					// which restarts the local player for mStory.
					if(getVideoFragment() != null)
						onItemSelected(mStory);
				}
			} catch (d e) {
				e.printStackTrace();
			} catch (b e) {
				e.printStackTrace();
			}catch(NumberFormatException e){
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isCasting(){
		// All three must hold: a manager exists, mCastManager.f() is true, and a consumer callback
		// or onRestoreStory has marked the application available.
		return this.mCastManager != null && this.mCastManager.f() && castApplicationAvailable;
	}
}
