/*
 * Feeds a list or grid of stories to an AdapterView, adding a loading footer and, in list mode,
 * one shared banner ad. getCount and getItem map adapter positions to story indexes. For each
 * position, getView returns the footer, the ad or a recycled story row, filling story rows through
 * a StoryHolder. Rows bound at a position past the last animated one slide and tilt up from the
 * bottom of the screen through animateIn, whose duration follows the scroll listener's speed and
 * eases between calls through shared fields. The banner's request starts in the constructor; the
 * banner is resumed while it sits in an ad slot and paused when the footer binds or its row is
 * recycled.
 */
package com.elviren.android.ui.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.elviren.android.R;
import com.elviren.android.ui.StoryListActivity;
import com.elviren.android.ui.StoryListFragment;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.ui.BezelImageView;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class StoryListAdapter extends ArrayAdapter<Story> {

	/**
	 * The casts below use this as an Activity, an MWNActivity and a StoryListActivity, so the
	 * adapter must be built with such an activity.
	 */
	Context mContext;
	protected static final long ANIM_DEFAULT_SPEED = 800L;

	/**
	 * Position of the last row passed to animateIn. It starts at -1 so position 0 animates, and
	 * rows at or above it are shown without animation.
	 */
	private int previousPosition;
	/**
	 * Duration in ms of the last animation, carried into the next animateIn call so that durations
	 * change gradually.
	 */
	protected long previousAnimDuration;
	private ArrayList<Story> storiesList;
	private ImageLoader mImageLoader;
	private StoryListFragment.SpeedScrollListener scrollListener;
	private int layoutResourceId;
	/**
	 * One banner view shared by every ad slot. Its ad request starts once, when it is created.
	 */
	private AdView adView;
	private boolean grid = false;
	/**
	 * Footer views, one per mode, inflated once on first use and then returned for the last
	 * position every time.
	 */
	private View loadingList;
	private View loadingGrid;
	/**
	 * Screen height in pixels, used as the starting vertical offset so animated rows begin below
	 * the screen.
	 */
	private int height;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public StoryListAdapter(Context context, int layoutResourceId,
			ArrayList<Story> storiesList, ImageLoader imageLoader,
			StoryListFragment.SpeedScrollListener scrollListener, boolean isGrid) {
		super(context, layoutResourceId, storiesList);
		mContext = context;
		this.layoutResourceId = layoutResourceId;
		previousPosition = -1;
		previousAnimDuration = ANIM_DEFAULT_SPEED;

		this.storiesList = storiesList;
		mImageLoader = imageLoader;
		this.scrollListener = scrollListener;
		grid = isGrid;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// getRealSize reports the full display without subtracting system bars. Older releases
		// fall back to the deprecated getHeight.
		if (Device.hasJellyBeanMR1()) {
			wm.getDefaultDisplay().getRealSize(size);
			height = size.y;
		} else
			height = wm.getDefaultDisplay().getHeight();

		if (adView == null) {
			// Create an ad.
			adView = new AdView(mContext);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Create a layout parameter for the ListView
			int heightInPixels = Math.round((AdSize.BANNER.getHeight() * mContext
					.getResources().getDisplayMetrics().density));
			// AdSize.BANNER height is in dp, and multiplying by density gives pixels, e.g. 50 dp
			// at density 2.0 becomes 100 px. AbsListView params are used because the view is
			// returned as a list row.
			AbsListView.LayoutParams listViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, heightInPixels);
			adView.setLayoutParams(listViewLayoutParams);

			// Customize the AdMob ad request and load the ad.
			Bundle adMobBundle = new Bundle();
			adMobBundle.putString("color_link", "0082C8");

			AdRequest.Builder adRequest = new AdRequest.Builder();

			// Gender and birthday go into the request only when ad tracking is not limited for
			// this user.
			User user = ((MWNActivity) mContext).getUserManager().getUser(true);
			if (user.gender != null && !user.isLimitAdTrackingEnabled()) {
				int gender = AdRequest.GENDER_UNKNOWN;
				// contains is case-sensitive, so "Female" does not match the "Male" test. Any
				// other value stays GENDER_UNKNOWN.
				if (user.gender.contains("Male"))
					gender = AdRequest.GENDER_MALE;
				else if (user.gender.contains("Female"))
					gender = AdRequest.GENDER_FEMALE;
				adRequest.setGender(gender);
			}
			// A birthday stored as the literal text "null" counts as absent. Each part is parsed
			// with Integer.parseInt, so a non-numeric part throws NumberFormatException out of the
			// constructor.
			if (user.birthday != null && !user.birthday.equals("null") && !user.isLimitAdTrackingEnabled()) {
				adRequest.setBirthday(new GregorianCalendar(Integer
						.parseInt(user.birthYear()), Integer.parseInt(user
						.birthMonth()), Integer.parseInt(user.birthDay()))
						.getTime());
			}
			adRequest.addNetworkExtras(new AdMobExtras(adMobBundle));

			// Start loading the ad in the background.
			AdRequest ad = adRequest.build();
			adView.loadAd(ad);

			adView.setTag("ad");
			// Paused right after the request starts. getView resumes it when it is placed in an ad
			// slot.
			adView.pause();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void animateIn(View row, int position, double speed) {
		long animationDuration = 0;
		// Speeds under 1 truncate to 0 and get the default 800 ms. Otherwise the duration is 3000
		// divided by the speed, e.g. speed 10 gives 300 ms.
		if ((int) speed == 0)
			animationDuration = ANIM_DEFAULT_SPEED;
		else
			animationDuration = (long) ((1 / speed) * 3000.0);

		// A duration shorter than last time shrinks the last one by 20% instead of jumping, e.g.
		// 800, then 640, then 512 for repeated speed 10. A longer one still under 800 grows the
		// last by 20%, e.g. last 512 and new 600 gives 614.
		if (animationDuration < previousAnimDuration)
			animationDuration = (long) (previousAnimDuration * 0.80);
		else if (animationDuration < ANIM_DEFAULT_SPEED)
			animationDuration = (long) (previousAnimDuration * 1.2);

		// never animate slower than the default speed
		if (animationDuration > ANIM_DEFAULT_SPEED)
			animationDuration = ANIM_DEFAULT_SPEED;

		// The shared state is updated only here. On devices where getView skips animateIn,
		// previousPosition stays -1.
		previousAnimDuration = animationDuration;
		previousPosition = position;

		// Starting pose: one screen height down, tilted 55 degrees about the X axis and shrunk.
		// The animation brings every property back to rest, decelerating as it ends.
		row.setTranslationX(0);

		row.setTranslationY(height);
		row.setRotationX(55f);

		row.setScaleX(0.7F);
		row.setScaleY(0.55F);

		row.animate().rotationX(0).rotationY(0).translationX(0)
				.translationY(0).setDuration(animationDuration).scaleX(1)
				.scaleY(1).setInterpolator(new DecelerateInterpolator())
				.setStartDelay(0).start();
	}

	/**
	 * Returns the field itself, the same list getCount and getItem read.
	 */
	public ArrayList<Story> getAllItems() {
		return storiesList;
	}

	/**
	 * When the list is non-empty the last slot is the loading footer. An empty list reports zero,
	 * so no footer shows on its own. In list mode every sixth slot after the first row is an ad,
	 * one for each five stories after the first six.
	 */
	@Override
	public int getCount() {
		// increment by one to include loading view, and in list mode by the ad rows
		return (storiesList.size() > 0) ? (storiesList.size() + (grid ? 0 : (storiesList.size() - 2) / 5) + 1)
				: storiesList.size();
	}

	/**
	 * In list mode, a story slot maps to a list index by subtracting the ads before it. With 12
	 * stories, getCount is 12 + 2 + 1 = 15, ads sit at 6 and 12, the footer at 14, and position 13
	 * maps to index 13 - 2 = 11, the last story.
	 */
	@Override
	public Story getItem(int position) {
		// Valid only for story slots. The footer and ad slots have no Story of their own.
		return storiesList.get(grid ? position : position - position / 6);
	}

	@Override
	public View getView(final int position, View row, final ViewGroup parent) {
		// The footer is inflated here because the parent is first known here. Its "loading" tag
		// keeps a recycled footer from being taken for a story row.
		if (grid) {
			if (loadingGrid == null) {
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				loadingGrid = inflater.inflate(
						R.layout.story_grid_loading_indicator, parent, false);
				loadingGrid.setTag("loading");
			}
		} else {
			if (loadingList == null) {
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				loadingList = inflater.inflate(
						R.layout.list_item_loading_indicator, parent, false);
				loadingList.setTag("loading");
			}
		}

		// Same banner setup and request as in the constructor, run only when the field is empty.
		if (adView == null) {
			// Create an ad.
			adView = new AdView(mContext);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Create a layout parameter for the ListView
			int heightInPixels = Math.round((AdSize.BANNER.getHeight() * mContext
					.getResources().getDisplayMetrics().density));
			AbsListView.LayoutParams listViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, heightInPixels);
			adView.setLayoutParams(listViewLayoutParams);

			// Customize the AdMob ad request and load the ad.
			Bundle adMobBundle = new Bundle();
			adMobBundle.putString("color_link", "0082C8");

			AdRequest.Builder adRequest = new AdRequest.Builder();

			User user = ((MWNActivity) mContext).getUserManager().getUser(true);
			if (user.gender != null && !user.isLimitAdTrackingEnabled()) {
				int gender = AdRequest.GENDER_UNKNOWN;
				if (user.gender.contains("Male"))
					gender = AdRequest.GENDER_MALE;
				else if (user.gender.contains("Female"))
					gender = AdRequest.GENDER_FEMALE;
				adRequest.setGender(gender);
			}
			if (user.birthday != null && !user.birthday.equals("null") && !user.isLimitAdTrackingEnabled()) {
				adRequest.setBirthday(new GregorianCalendar(Integer
						.parseInt(user.birthYear()), Integer.parseInt(user
						.birthMonth()), Integer.parseInt(user.birthDay()))
						.getTime());
			}
			adRequest.addNetworkExtras(new AdMobExtras(adMobBundle));

			// Start loading the ad in the background.
			AdRequest ad = adRequest.build();
			adView.loadAd(ad);

			adView.setTag("ad");
		}

		// The last position is the footer in both modes. INVISIBLE hides the indicator but keeps
		// its space in the layout.
		if (position == getCount() - 1) {
			if (grid) {
				if (!scrollListener.shouldShowLoadingIndicator())
					loadingGrid.setVisibility(View.INVISIBLE);
				else
					loadingGrid.setVisibility(View.VISIBLE);
				double speed = scrollListener.getSpeed();
				// Only rows past the last animated position animate, so rows revealed by scrolling
				// back up appear at rest.
				if (position > previousPosition && Device.hasICS()) {
					animateIn(loadingGrid, position, speed);
				}
				row = loadingGrid;
			} else {
				if (!scrollListener.shouldShowLoadingIndicator())
					loadingList.setVisibility(View.INVISIBLE);
				else
					loadingList.setVisibility(View.VISIBLE);
				double speed = scrollListener.getSpeed();
				if (position > previousPosition && Device.hasICS()) {
					animateIn(loadingList, position, speed);
				}
				// The banner is paused whenever the list footer is bound.
				adView.pause();
				row = loadingList;
			}
		} else if (!grid && position > 0 && position % 6 == 0){
			// The one ad view shows in one row at a time. Another ad slot on screen at the same
			// time gets an empty row.
			if (adView.getParent() != null) {
				row = new View(mContext);
				row.setTag("ad");
				return row;
			}
			double speed = scrollListener.getSpeed();
			if (position > previousPosition && Device.hasICS()) {
				animateIn(adView, position, speed);
			}
			// Resumed while it occupies an ad slot. It is paused again when the footer binds or
			// its row is recycled as a story row.
			adView.resume();
			row = adView;
		} else {
			StoryHolder holder = null;

			// Footer and ad rows carry string tags instead of a StoryHolder, so they are never
			// reused for stories and a fresh row is inflated. The == tests match because those
			// tags are the same string literals set in this class.
			if (row == null || row.getTag() == "loading" || row.getTag() == "ad") {
				// A recycled row tagged "ad" is the banner or an empty ad row leaving the screen,
				// so the banner is paused.
				if (row != null && row.getTag() == "ad")
					adView.pause();
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new StoryHolder();

				holder.imgProviderLogoBezelImageView = (BezelImageView) row
						.findViewById(R.id.story_provider_image);
				holder.storyProviderNameTextView = (TextView) row
						.findViewById(R.id.story_provider_name);
				holder.storyLocationTextView = (TextView) row
						.findViewById(R.id.story_location);
				holder.storyCategoryButton = (TextView) row
						.findViewById(R.id.story_category);
				holder.storyContentTextView = (TextView) row
						.findViewById(R.id.story_content);
				holder.storyMediaBackgroundImageView = (ImageView) row
						.findViewById(R.id.story_media_background);
				holder.storyMediaTitleTextView = (TextView) row
						.findViewById(R.id.story_media_title);
				holder.storyMediaSubtitleTextView = (TextView) row
						.findViewById(R.id.story_media_subtitle);
				holder.storyViewsTextView = (TextView) row
						.findViewById(R.id.story_views);
				holder.storyMediaDurationTextView = (TextView) row
						.findViewById(R.id.story_media_duration);
				holder.storyDateTextView = (TextView) row
						.findViewById(R.id.story_date);
				holder.storyOptionsOverflow = (ImageButton) row
						.findViewById(R.id.story_options_overflow);

				row.setTag(holder);
			} else {
				holder = (StoryHolder) row.getTag();
			}

			// Only story slots reach this branch, so getItem's mapping holds here.
			final Story story = getItem(position);

			if (story.provider_logo_url != null) {
				mImageLoader.get(story.provider_logo_url,
						holder.imgProviderLogoBezelImageView,
						ImageLoader.PLACEHOLDER_USER_IMAGE);
			} else {
				// The placeholder, and no late logo from the provider this view showed before.
				mImageLoader.get(null, holder.imgProviderLogoBezelImageView, ImageLoader.PLACEHOLDER_USER_IMAGE);
			}
			// Each listener captures this final story, so a click reports the story bound at that
			// moment. The next bind of the row replaces the listener.
			holder.imgProviderLogoBezelImageView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putString("title", story.provider);
							args.putInt("id", story.provider_id);
							((StoryListActivity) mContext)
									.onSubItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER, args);
						}
					});

			holder.storyProviderNameTextView.setText(story.provider);
			holder.storyLocationTextView.setText(story.location);

			if (story.thumbnail_url != null) {
				mImageLoader.get(story.thumbnail_url,
						holder.storyMediaBackgroundImageView,
						ImageLoader.PLACEHOLDER_MEDIA_IMAGE);
			}
			holder.storyMediaTitleTextView.setText(story.title);
			holder.storyMediaSubtitleTextView.setText(story.description);

			if (story.duration != null) {
				holder.storyMediaDurationTextView.setVisibility(View.VISIBLE);
				holder.storyMediaDurationTextView.setText(story.duration);
			} else {
				holder.storyMediaDurationTextView.setVisibility(View.GONE);
				holder.storyMediaDurationTextView.setText(null);
			}

			// Only the exact text "0 Views" hides the count. GONE plus null text clears values
			// left by a recycled row.
			if (!story.story_views.equals("0 Views")) {
				holder.storyViewsTextView.setVisibility(View.VISIBLE);
				holder.storyViewsTextView.setText(story.story_views);
			} else {
				holder.storyViewsTextView.setVisibility(View.GONE);
				holder.storyViewsTextView.setText(null);
			}

			// Spaces are stripped from the label, e.g. "Local News" shows as "#LocalNews". The
			// hidden case also removes the listener, so a recycled row does not open the category
			// of the story it showed before.
			if (!story.category.equals("Uncategorized")) {
				holder.storyCategoryButton.setVisibility(View.VISIBLE);
				holder.storyCategoryButton.setText("#"
						+ story.category.replaceAll(" ", ""));
				holder.storyCategoryButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle args = new Bundle();
								args.putString("title", story.provider + " - "
										+ story.category);
								args.putInt("provider_id", story.provider_id);
								args.putInt("id", story.category_id);
								((StoryListActivity) mContext)
										.onSubItemSelected(MWNRequestFactory.REQUEST_TYPE_PROVIDER_CATEGORY, args);
							}
						});
			} else {
				holder.storyCategoryButton.setVisibility(View.GONE);
				holder.storyCategoryButton.setText(null);
				holder.storyCategoryButton.setOnClickListener(null);
			}

			holder.storyDateTextView.setText(story.locale_publish_date());
			// Hands the clicked view and this row's story to the activity, which decides what the
			// overflow shows.
			holder.storyOptionsOverflow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((StoryListActivity) mContext).onStoryOptionsOverflowClicked(v, story);
				}
			});
			// Same rule as the footer and ad rows: only rows past previousPosition animate.
			double speed = scrollListener.getSpeed();
			if (position > previousPosition && Device.hasICS()) {
				animateIn(row, position, speed);
			}
		}

		return row;
	}

	/**
	 * getCount and getItem read grid on every call, so the position mapping changes at once.
	 * Footer views for both modes stay cached.
	 */
	public void setIsGrid(boolean isGrid) {
		grid = isGrid;
	}

	/**
	 * Only the field is replaced, and getCount and getItem read this field rather than the list
	 * held by the ArrayAdapter superclass. Automatic notification is turned off before the single
	 * notifyDataSetChanged call.
	 */
	public void setListItems(ArrayList<Story> storiesList) {
		setNotifyOnChange(false);
		this.storiesList = storiesList;
		notifyDataSetChanged();
	}

	/**
	 * Caches a story row's findViewById lookups. It is stored as the row's tag and read back when
	 * the row is recycled.
	 */
	static class StoryHolder {
		BezelImageView imgProviderLogoBezelImageView;
		TextView storyProviderNameTextView;
		TextView storyLocationTextView;
		TextView storyCategoryButton;
		TextView storyContentTextView;
		ImageView storyMediaBackgroundImageView;
		TextView storyMediaTitleTextView;
		TextView storyMediaSubtitleTextView;
		TextView storyViewsTextView;
		TextView storyMediaDurationTextView;
		TextView storyDateTextView;
		ImageButton storyOptionsOverflow;
	}
}
