/*
 * Shows one story's details (title, description, views, date, provider logo, name and followers,
 * and a follow checkbox), with up to three similar stories listed below. The story arrives either
 * as a parcel in the "story" argument or only as an "id" argument, in which case it is fetched
 * through the request manager. loadStory binds the views and, when the story changes, issues a
 * request whose response refills mSimilarStoriesList. When the story was known only by id, the
 * response instead hands the fetched story to the host. Every user action goes to the host
 * activity through Callbacks. onCreate must run before onCreateView, because loadStory(null) there
 * relies on mStory, mStoryId and mImageLoader.
 */
package com.elviren.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.elviren.android.R;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.ui.MWNActivity;
import com.elviren.lib.android.ui.MWNFragment;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A fragment representing a single Story detail screen.
 */
public class StoryDetailFragment extends MWNFragment {

	/**
	 * Actions the host activity handles on the fragment's behalf; onAttach requires the activity
	 * to implement them.
	 */
	public interface Callbacks {
		public void onItemSelected(Provider provider);

		public void onItemSelected(Story story);

		public void onItemSelected(Story story,
				ArrayList<Story> similarStoriesList);

		public void onProviderFollowedChange(Provider provider,
				boolean isChecked);

		public void onShowSimilarStories(Story story);

		public void onStoryOptionsOverflowClicked(View view, Story story);

		public void onStoryOptionsOverflowItemClicked(int itemId, int position);

	}

	/**
	 * A dummy callbacks implementation that simply does nothing.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {

		@Override
		public void onItemSelected(Provider provider) {

		}

		@Override
		public void onItemSelected(Story story) {

		}

		@Override
		public void onItemSelected(Story story,
				ArrayList<Story> similarStoriesList) {
		}

		@Override
		public void onProviderFollowedChange(Provider provider,
				boolean isChecked) {

		}

		@Override
		public void onShowSimilarStories(Story story) {

		}

		@Override
		public void onStoryOptionsOverflowClicked(View v, Story story) {

		}

		@Override
		public void onStoryOptionsOverflowItemClicked(int menuItemId,
				int position) {

		}

	};

	/**
	 * The maximum ammount of similar stories to be shown
	 */
	private static final int MAX_SIMILAR_STORIES_VISIBLE = 3;

	/**
	 * Inflated similar-story rows are inserted from index 0, so they always sit before the
	 * container's fixed trailing children.
	 */
	private LinearLayout similar_stories_container, story_progress;

	private ProgressBar similar_stories_progress;

	private TextView storyTitle, storyDate, storyProviderName,
			storyProviderFollowers, show_similar_stories;

	/**
	 * Set by the expand button, saved in onSaveInstanceState and restored in onCreateView;
	 * loadStory honours it only when rebinding the current story with a null argument.
	 */
	boolean descriptionExpanded = false;

	TextView storyDescription, storyViews;

	private View rootView;

	private ScrollView storyDetailScrollView;

	private ImageButton expandColapseButton;

	private ImageLoader mImageLoader;

	private CheckBox follow_provider;

	/**
	 * Starts as the no-op set so that callbacks fired before onAttach or after onDetach do
	 * nothing.
	 */
	Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Stays null until it comes from the "story" argument, a loadStory call, or the response of a
	 * fetch by id.
	 */
	Story mStory = null;

	Provider mProvider;

	private ImageView storyProviderImage;

	private ArrayList<Story> mSimilarStoriesList = new ArrayList<Story>();

	/**
	 * -1 means no id was given; onRequestFinished uses it to tell a fetch-by-id response from a
	 * similar-stories refresh.
	 */
	private int mStoryId = -1;

	public StoryDetailFragment() {

	}

	/**
	 * The same request type serves both cases: the id comes from the loaded story when there is
	 * one, otherwise from mStoryId. The request is recorded in mRequestList so that the response
	 * handlers act only on requests this fragment issued.
	 */
	private void makeDefaultRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (mStory != null)
			params.put("id", String.valueOf(mStory.id));
		else
			params.put("id", String.valueOf(mStoryId));
		Request request = MWNRequestFactory.newRequest(MWNRequestFactory.REQUEST_TYPE_STORY, params, false);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}

	/**
	 * With a non-empty list, rows are added until MAX_SIMILAR_STORIES_VISIBLE have been shown,
	 * skipping the current story; the label then reads "more similar stories". With an empty list
	 * the container is hidden and the label reads "similar stories". Both labels are upper-cased.
	 */
	private void showSimilarStories() {
		if (mSimilarStoriesList.size() > 0) {

			// Add data to the list
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Counts rows actually added, not stories visited. For [A (current), B, C, D] the rows
			// are B, C and D, because skipping A uses up no slot.
			int counter = 0;

			Iterator<Story> it = mSimilarStoriesList.iterator();

			while (it.hasNext() && counter < MAX_SIMILAR_STORIES_VISIBLE) {

				final Story story = it.next();

				// Relies on Story.equals to recognise the story already on screen.
				if (!story.equals(mStory)) {
					View v = inflater.inflate(R.layout.list_item_story_small,
							similar_stories_container, false);
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mCallbacks.onItemSelected(story);

						}
					});
					ImageView storyImage = (ImageView) v
							.findViewById(R.id.story_image);

					// The placeholder shows until the thumbnail loads.
					mImageLoader.get(story.thumbnail_url, storyImage, ImageLoader.PLACEHOLDER_MEDIA_IMAGE);

					TextView storyDuration = (TextView) v
							.findViewById(R.id.story_duration);
					// Stories without a duration get no duration label at all instead of an empty
					// one.
					if (story.duration == null) {
						storyDuration.setVisibility(View.GONE);
					} else {
						storyDuration.setText(story.duration);
					}
					TextView storyTitle = (TextView) v
							.findViewById(R.id.story_title);
					storyTitle.setText(story.title);
					TextView storyProvider = (TextView) v
							.findViewById(R.id.story_provider);
					storyProvider.setText(story.provider);

					TextView storyPublishDate = (TextView) v
							.findViewById(R.id.story_date);
					storyPublishDate.setText(story.locale_publish_date());
					ImageView overflow = (ImageView) v
							.findViewById(R.id.story_options_overflow);

					overflow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mCallbacks.onStoryOptionsOverflowClicked(v, story);

						}
					});

					View bottom_divider_view = v
							.findViewById(R.id.bottom_divider_view);
					bottom_divider_view.setVisibility(View.VISIBLE);
					// Inserting at counter keeps the rows in list order and ahead of the progress
					// and label children.
					similar_stories_container.addView(v, counter++);

				}

			}
			((ProgressBar) similar_stories_progress)
					.setVisibility(View.GONE);
			show_similar_stories.setText(getActivity().getString(
					R.string.more_similar_stories).toUpperCase());
			show_similar_stories.setVisibility(View.VISIBLE);
		} else {
			similar_stories_container.setVisibility(View.GONE);
			show_similar_stories.setText(getActivity().getString(
					R.string.similar_stories).toUpperCase());
			show_similar_stories.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * A null argument means the story currently shown; the similar list is passed along in both
	 * cases.
	 */
	public void castStory(Story story) {
		if (story == null) {
			mCallbacks.onItemSelected(mStory, mSimilarStoriesList);
		} else {
			mCallbacks.onItemSelected(story, mSimilarStoriesList);
		}
	}

	/**
	 * Asks the platform for its "status_bar_height" dimen; getIdentifier returns 0 when no such
	 * resource exists, and the method then returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Rebinds only when called with null while a story is loaded, or with a story not equal to the
	 * current one; passing the current story again skips straight to the visibility block at the
	 * end. A new story is written back into the arguments so that onCreate reloads it if the
	 * fragment is recreated.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void loadStory(Story story) {
		if ((story == null && mStory != null)
				|| (story != null && !story.equals(mStory))) {

			if (story != null) {
				mStory = story;
				// Save story in arguments
				getArguments().putParcelable("story", mStory);
				// mProvider is what the follow checkbox reports to the host.
				mProvider = mStory.getProvider();

			}

			storyTitle.setText(mStory.title);
			storyDescription.setText(mStory.description);
			storyViews.setText(mStory.story_views);
			storyDate.setText(mStory.locale_publish_date());

			mImageLoader.get(mStory.provider_logo_url, storyProviderImage);
			// The listener reads mStory when clicked, so it always targets the story bound last.
			storyProviderImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallbacks.onItemSelected(mStory.getProvider());

				}
			});
			storyProviderName.setText(mStory.provider);
			storyProviderFollowers.setText(mStory.provider_followers);

			// Check whether the user follows the provider
			if (((MWNActivity) getActivity()).getUserManager().getUser(true)
					.following(mProvider)) {
				follow_provider.setChecked(true);
				follow_provider.setText(R.string.following);
			} else {
				follow_provider.setChecked(false);
				follow_provider.setText(R.string.follow);

			}
			// The label is changed here as well as reported, so the box text follows each user
			// toggle without waiting on the host.
			follow_provider
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mCallbacks.onProviderFollowedChange(mProvider,
									isChecked);

							if (isChecked) {
								buttonView.setText(R.string.following);

							} else {
								buttonView.setText(R.string.follow);

							}
						}
					});
			// The expanded state survives only a null rebind; a newly passed story always starts
			// collapsed.
			if (story == null && descriptionExpanded) {
				expandColapseButton.setContentDescription(getActivity()
						.getString(R.string.colapse));
				storyDescription.setVisibility(View.VISIBLE);
				storyViews.setVisibility(View.VISIBLE);
			} else {
				expandColapseButton.setContentDescription(getActivity()
						.getString(R.string.expand));
				storyDescription.setVisibility(View.GONE);
				storyViews.setVisibility(View.GONE);

			}

			// A null rebind with a cached list (from arguments or saved state) renders it
			// directly. Any other case discards the rows and refetches. For example, after
			// rotation with 4 saved stories, no request is made.
			if (story == null && mSimilarStoriesList.size() > 0) {
				showSimilarStories();
			} else {
				// Remove everything up to the last two children which are the
				// similars progress and show similars sections
				similar_stories_container.removeViews(0,
						similar_stories_container.getChildCount() - 2);
				// The old story's list goes too, so a failed request shows none of it.
				mSimilarStoriesList.clear();

				// The similar-stories progress stays visible and the label stays hidden until one
				// of the request handlers calls showSimilarStories.
				similar_stories_container.setVisibility(View.VISIBLE);
				similar_stories_progress.setVisibility(View.VISIBLE);
				show_similar_stories.setVisibility(View.GONE);

				makeDefaultRequest();
			}

		}
		// With no story yet (id-only start), the detail view is hidden behind the progress and the
		// story is requested by mStoryId.
		if (mStory != null) {
			story_progress.setVisibility(View.GONE);
			storyDetailScrollView.setVisibility(View.VISIBLE);

		} else {
			storyDetailScrollView.setVisibility(View.GONE);
			story_progress.setVisibility(View.VISIBLE);
			makeDefaultRequest();
		}

	}

	/**
	 * Fails fast with IllegalStateException when the host does not implement Callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Arguments are required, since they are read without a null check. "story" takes priority
	 * over "id", and only a full story is reported to the activity's app indexing. A
	 * "similar_stories" argument replaces the list instance, seeding the list so that
	 * loadStory(null) can render it without a request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageLoader = ImageLoader.getStoryImageLoader(getActivity(),
				getResources());

		// Load the content
		if (getArguments().containsKey("story")) {
			// Load the story object
			mStory = getArguments().getParcelable("story");
			mProvider = mStory.getProvider();
			// Report the story in AppIndexing "API"
			((MWNActivity) getActivity()).reportAppIndex(getArguments());
		} else if (getArguments().containsKey("id")) {
			// Load the story from it's ID
			mStoryId = getArguments().getInt("id");
		}
		if (getArguments().containsKey("similar_stories"))
			mSimilarStoriesList = getArguments().getParcelableArrayList(
					"similar_stories");

	}

	/**
	 * Reads the saved expanded state and similar list before calling loadStory(null), so that the
	 * rebind uses them.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_story_detail, container,
				false);

		// Returning true consumes every touch on the root, so no touch passes through to views
		// behind the fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		storyDetailScrollView = (ScrollView) rootView
				.findViewById(R.id.story_info_scroll_view);

		storyTitle = (TextView) rootView.findViewById(R.id.story_title);
		storyDescription = (TextView) rootView
				.findViewById(R.id.story_description);

		storyViews = (TextView) rootView.findViewById(R.id.story_views);

		expandColapseButton = (ImageButton) rootView
				.findViewById(R.id.expand_colapse_button);
		expandColapseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is true only when the description and all of its ancestors are visible;
				// the toggle switches both the description and the view count together.
				if (storyDescription.isShown()) {
					v.setContentDescription(getActivity().getString(
							R.string.expand));
					storyDescription.setVisibility(View.GONE);
					storyViews.setVisibility(View.GONE);
					descriptionExpanded = false;
				} else {
					v.setContentDescription(getActivity().getString(
							R.string.colapse));
					storyDescription.setVisibility(View.VISIBLE);
					storyViews.setVisibility(View.VISIBLE);
					descriptionExpanded = true;

				}
			}
		});

		storyDate = (TextView) rootView.findViewById(R.id.story_date);

		storyProviderImage = (ImageView) rootView
				.findViewById(R.id.story_provider_image);
		storyProviderName = (TextView) rootView
				.findViewById(R.id.story_provider_name);
		storyProviderFollowers = (TextView) rootView
				.findViewById(R.id.story_provider_followers);
		follow_provider = (CheckBox) rootView
				.findViewById(R.id.follow_provider);

		similar_stories_container = (LinearLayout) rootView
				.findViewById(R.id.similar_stories_container);
		similar_stories_progress = (ProgressBar) rootView
				.findViewById(R.id.similar_stories_progress);

		show_similar_stories = (TextView) rootView
				.findViewById(R.id.show_similar_stories);
		show_similar_stories.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbacks.onShowSimilarStories(mStory);

			}
		});

		story_progress = (LinearLayout) rootView
				.findViewById(R.id.story_progress);

		// Restore the state
		if (savedInstanceState != null) {
			if (savedInstanceState
					.containsKey("descriptionExpanded"))
				descriptionExpanded = savedInstanceState.getBoolean(
						"descriptionExpanded", false);

			// A saved list replaces whatever came from the arguments, because it reflects the
			// latest response.
			if (savedInstanceState
					.containsKey("stateStoriesArrayList")) {
				mSimilarStoriesList.clear();
				mSimilarStoriesList.addAll(savedInstanceState
						.<Story>getParcelableArrayList("stateStoriesArrayList"));
			}
		}
		// Binds whatever onCreate loaded into the freshly inflated views, or starts the fetch by
		// id.
		loadStory(null);

		return rootView;
	}

	/**
	 * Drops the reference to the activity so that later clicks hit the no-op callbacks.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only requests this fragment issued are handled. The current list is rendered; after a story
	 * change it was cleared, so the "similar stories" label shows alone.
	 */
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		super.onRequestConnectionError(request, statusCode);
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			showSimilarStories();
		}
	}

	/**
	 * Unlike the other handlers, this one does not check or remove the request from mRequestList
	 * and renders the list for any request.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		super.onRequestCustomError(request, resultData);
		showSimilarStories();

	}

	@Override
	public void onRequestDataError(Request request) {
		super.onRequestDataError(request);
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			showSimilarStories();
		}
	}

	/**
	 * The response's stories list replaces the current one. For a story known only by id, the
	 * response's story becomes the current one, is stored in the arguments, and goes to the host
	 * together with the list. Otherwise only the similar stories are rendered.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		super.onRequestFinished(request, resultData);
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			mSimilarStoriesList.clear();
			mSimilarStoriesList.addAll(resultData
					.<Story>getParcelableArrayList("com.elviren.android.extra.storiesList"));
			if (mStory == null && mStoryId != -1) {
				mStory = resultData.getParcelable("com.elviren.android.extra.story");
				getArguments().putParcelable("story", mStory);

				mProvider = mStory.getProvider();
				mCallbacks.onItemSelected(mStory, mSimilarStoriesList);
			} else {
				// Only show the similar stories
				showSimilarStories();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The list is saved only when it is non-empty; otherwise onCreateView keeps whatever the
	 * arguments supplied, or an empty list.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("descriptionExpanded",
				descriptionExpanded);
		if (mSimilarStoriesList.size() > 0)
			outState.putParcelableArrayList(
					"stateStoriesArrayList", mSimilarStoriesList);

	}

	/**
	 * Same selection as castStory: null falls back to the story currently shown, and the similar
	 * list travels with it.
	 */
	public void playCastingStoryLocally(Story story) {
		if (story == null) {
			mCallbacks.onItemSelected(mStory, mSimilarStoriesList);
		} else {
			mCallbacks.onItemSelected(story, mSimilarStoriesList);
		}

	}

}
