/*
 * Turns mixed search results into list rows. Each SearchItem is a story, a provider or a group,
 * and all share one row layout whose image size, texts and overflow button change with the kind. A
 * trailing footer row shows a loading indicator when the scroll listener asks for it. getView
 * caches each row's child views in a SearchItemHolder tag and rebinds them on reuse, and story
 * overflow taps go to the hosting StoryListActivity. setListItems swaps the list the row methods
 * read.
 */
package com.elviren.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.android.ui.SearchListFragment;
import com.elviren.android.ui.StoryListActivity;
import com.elviren.lib.android.models.SearchItem;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;

public class SearchListAdapter extends ArrayAdapter<SearchItem> {

	/**
	 * Cast to Activity for inflation, and to StoryListActivity when a story's overflow button is
	 * tapped.
	 */
	Context mContext;
	
	private int resourceId;
	private ArrayList<SearchItem> searchList;
	private ImageLoader mImageLoader;
	private SearchListFragment.ScrollListener scrollListener;
	
	protected static final long ANIM_DEFAULT_SPEED = 800L;
    protected long previousAnimDuration;
	
	public SearchListAdapter(Context context, int resource,
			ArrayList<SearchItem> arrayList, ImageLoader imageLoader, SearchListFragment.ScrollListener scrollListener) {
		super(context, resource, arrayList);

		mContext = context;
		resourceId = resource;
        previousAnimDuration = ANIM_DEFAULT_SPEED;
		
		searchList = arrayList;
		mImageLoader = imageLoader;
		this.scrollListener = scrollListener;
	}	
	
	public ArrayList<SearchItem> getAllItems() {
		return searchList;
	}

	/**
	 * Adds one footer row only when results exist; no results gives 0 rows and no footer.
	 */
	@Override
	public int getCount() {
		return searchList.size() > 0 ? searchList.size() + 1
				: searchList.size();
	}

	/**
	 * Valid only below searchList.size(), because the footer position has no item.
	 */
	@Override
	public SearchItem getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The footer is always inflated anew and tagged "loading". When not wanted it is made
		// INVISIBLE rather than GONE, so it keeps its space.
		if (position == searchList.size()) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.list_item_loading_indicator, parent, false);
			convertView.setTag("loading");
			if (!scrollListener.shouldShowLoadingIndicator()) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			
		} else {
			SearchItemHolder holder = null;
			
			final SearchItem item = searchList.get(position);

			// A recycled footer has none of the row widgets, so it is replaced. The tag is the
			// interned literal set above, so == identifies it.
			if (convertView == null || convertView.getTag() == "loading") {

				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(resourceId, parent, false);
				holder = new SearchItemHolder();
				holder.item_image = (ImageView) convertView
						.findViewById(R.id.search_item_image);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.search_item_title);
				
				holder.item_duration = (TextView) convertView
						.findViewById(R.id.search_item_duration);
				
				holder.item_text_one = (TextView) convertView
						.findViewById(R.id.search_item_text_one);
				holder.item_text_two = (TextView) convertView
						.findViewById(R.id.search_item_text_two);
				
				holder.item_options = (ImageView) convertView
						.findViewById(R.id.search_item_options_overflow);
								
				holder.upper_divider = convertView
						.findViewById(R.id.top_divider_view);
				holder.lower_divider = convertView
						.findViewById(R.id.bottom_divider_view);
				convertView.setTag(holder);

			} else {
				holder = (SearchItemHolder) convertView.getTag();
			}

			// Each branch sets the image size, duration visibility and overflow visibility,
			// because a recycled row may last have shown a different kind of item.
			if (item.isStory()) {
				// Stories get a wide 115 by 65 dp thumbnail, while providers and groups below use
				// a 65 dp square, each with a 5 dp right margin.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.item_image.getLayoutParams());
				lp.width = mContext.getResources().getDimensionPixelOffset(R.dimen.one_hundred_fifteen_dp);
				lp.height = mContext.getResources().getDimensionPixelOffset(R.dimen.sixty_five_dp);
				lp.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.five_dp);
				holder.item_image.setLayoutParams(lp);
				mImageLoader.get(item.story.thumbnail_url,
						holder.item_image, ImageLoader.PLACEHOLDER_MEDIA_IMAGE);
				// Visibility is set in both cases so a duration from a previously bound story does
				// not linger on a reused row.
				if (item.story.duration != null) {
					holder.item_duration.setVisibility(View.VISIBLE);
					holder.item_duration.setText(item.story.duration);
				} else {
					holder.item_duration.setVisibility(View.GONE);	
				}
				holder.item_title.setText(item.story.title);
				holder.item_text_one.setText(item.story.provider);
				holder.item_text_two.setText(item.story.locale_publish_date());
				if (item.isStory()) {
					holder.item_options.setVisibility(View.VISIBLE);
					// item is final for this binding, so the listener reports the story shown now,
					// not one bound before the row was reused.
					holder.item_options.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							((StoryListActivity) mContext).onStoryOptionsOverflowClicked(view,
									item.story);
						}
					});
				}
			} else if (item.isProvider()) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.item_image.getLayoutParams());
				lp.width = mContext.getResources().getDimensionPixelOffset(R.dimen.sixty_five_dp);
				lp.height = mContext.getResources().getDimensionPixelOffset(R.dimen.sixty_five_dp);
				lp.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.five_dp);
				holder.item_image.setLayoutParams(lp);
				mImageLoader.get(item.provider.logo_url,
						holder.item_image, ImageLoader.PLACEHOLDER_MEDIA_IMAGE);
				holder.item_duration.setVisibility(View.GONE);	
				holder.item_title.setText(item.provider.name);
				holder.item_text_one.setText(item.provider.location);
				holder.item_text_two.setText(item.provider.followers_count);
				// Only story rows show the overflow button; providers and groups hide it.
				holder.item_options.setVisibility(View.GONE);
			} else if (item.isGroup()) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holder.item_image.getLayoutParams());
				lp.width = mContext.getResources().getDimensionPixelOffset(R.dimen.sixty_five_dp);
				lp.height = mContext.getResources().getDimensionPixelOffset(R.dimen.sixty_five_dp);
				lp.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.five_dp);
				holder.item_image.setLayoutParams(lp);
				mImageLoader.get(item.group.logo_url,
						holder.item_image, ImageLoader.PLACEHOLDER_MEDIA_IMAGE);
				holder.item_duration.setVisibility(View.GONE);	
				holder.item_title.setText(item.group.group_name);
				holder.item_text_one.setText(item.group.provider);
				holder.item_text_two.setText(item.group.location);
				holder.item_options.setVisibility(View.GONE);
			}
			
            // Every item row shows the top divider, whatever its kind.
            holder.upper_divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Replaces the list read by getCount, getItem and getView, then refreshes once. Auto-notify is
	 * turned off before the swap.
	 */
	public void setListItems(ArrayList<SearchItem> listItems) {
		setNotifyOnChange(false);
		this.searchList = listItems;
		notifyDataSetChanged();
	}
	
	/**
	 * Views are found once per inflated row and kept as its tag for reuse.
	 */
	static class SearchItemHolder {
		ImageView item_image;
		TextView item_duration;
		TextView item_title;
		TextView item_text_one;
		TextView item_text_two;
		ImageView item_options;
		View upper_divider;
		View lower_divider;
	}

}
