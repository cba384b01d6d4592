/*
 * Lists stories as rows with thumbnail, optional duration, title, provider, date and an overflow
 * button, followed by one loading-footer row when the list is not empty. getView reuses rows
 * through a StoryHolder kept in the view's tag and binds the story at the given position. Overflow
 * taps go to the hosting StoryListActivity. setListItems swaps the list these methods read.
 */
package com.elviren.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.android.ui.SimilarStoriesListFragment;
import com.elviren.android.ui.StoryListActivity;
import com.elviren.lib.android.models.Story;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;

public class SmallStoryListAdapter extends ArrayAdapter<Story> {

	/**
	 * Cast to Activity for inflation, and to StoryListActivity when an overflow button is tapped.
	 */
	Context mContext;
	
	private int layoutResourceId;
	private ArrayList<Story> storiesList;
	private ImageLoader mImageLoader;
	private SimilarStoriesListFragment.ScrollListener scrollListener;
	
	protected static final long ANIM_DEFAULT_SPEED = 800L;
    protected long previousAnimDuration;
	
	public SmallStoryListAdapter(Context context, int resource,
			ArrayList<Story> arrayList, ImageLoader imageLoader, SimilarStoriesListFragment.ScrollListener scrollListener) {
		super(context, resource, arrayList);

		mContext = context;
		layoutResourceId = resource;
        previousAnimDuration = ANIM_DEFAULT_SPEED;
		
		storiesList = arrayList;
		mImageLoader = imageLoader;
		this.scrollListener = scrollListener;
	}	
	
	public ArrayList<Story> getAllItems() {
		return storiesList;
	}

	/**
	 * Adds the footer row only when stories exist; an empty list gives 0 rows.
	 */
	@Override
	public int getCount() {
		return storiesList.size() > 0 ? storiesList.size() + 1
				: storiesList.size();
	}

	/**
	 * Valid only below storiesList.size(), because the footer position holds no story.
	 */
	@Override
	public Story getItem(int position) {
		return storiesList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The footer is inflated anew and tagged "loading". INVISIBLE rather than GONE keeps its
		// space when the listener hides it.
		if (position == storiesList.size()) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.list_item_loading_indicator, parent, false);
			convertView.setTag("loading");
			if (!scrollListener.shouldShowLoadingIndicator()) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			
		} else {
			StoryHolder holder = null;

			// A recycled footer lacks the story widgets, so a new row is inflated. The == check
			// works because the tag is the same interned literal.
			if (convertView == null || convertView.getTag() == "loading") {

				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);

				holder = new StoryHolder();
				
				holder.story_image = (ImageView) convertView
						.findViewById(R.id.story_image);
				
				holder.story_duration = (TextView) convertView
						.findViewById(R.id.story_duration);
				
				holder.story_title = (TextView) convertView
						.findViewById(R.id.story_title);
				holder.story_provider = (TextView) convertView
						.findViewById(R.id.story_provider);
				holder.story_date = (TextView) convertView
						.findViewById(R.id.story_date);

				holder.story_options = (ImageView) convertView
						.findViewById(R.id.story_options_overflow);
								
				holder.upper_divider = convertView
						.findViewById(R.id.top_divider_view);
				holder.lower_divider = convertView
						.findViewById(R.id.bottom_divider_view);
				convertView.setTag(holder);

			} else {
				holder = (StoryHolder) convertView.getTag();
			}

			final Story story = storiesList.get(position);

			mImageLoader.get(story.thumbnail_url,
					holder.story_image, ImageLoader.PLACEHOLDER_MEDIA_IMAGE);
			// Visibility is set in both branches so a duration from the story a recycled row
			// showed before does not linger.
			if (story.duration == null) {
				holder.story_duration.setVisibility(View.GONE);
			} else {
				holder.story_duration.setVisibility(View.VISIBLE);
				holder.story_duration.setText(story.duration);
			}
			holder.story_title.setText(story.title);
			holder.story_provider.setText(story.provider);
			holder.story_date.setText(story.locale_publish_date());
				
			// The listener is replaced on every bind and captures this position's story, so a
			// reused row never reports an old one.
			holder.story_options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((StoryListActivity) mContext).onStoryOptionsOverflowClicked(view,
							story);
				}
			});
			
            holder.upper_divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * getCount, getItem and getView read this field, so one notify after the swap shows the new
	 * list. Auto-notify is off during the change.
	 */
	public void setListItems(ArrayList<Story> listItems) {
		setNotifyOnChange(false);
		this.storiesList = listItems;
		notifyDataSetChanged();
	}
	
	/**
	 * Row views are looked up once per inflated row and kept as its tag for rebinding.
	 */
	static class StoryHolder {
		ImageView story_image;
		TextView story_duration;
		TextView story_title;
		TextView story_provider;
		TextView story_date;
		ImageView story_options;
		View upper_divider;
		View lower_divider;
	}

}
