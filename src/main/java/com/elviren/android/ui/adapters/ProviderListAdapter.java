/*
 * Shows providers as cells with name, location, logo and a follow toggle, and appends one extra
 * cell for a loading indicator whose visibility the scroll listener decides. getView fills cells
 * from providersList and caches each cell's child views in a ProviderHolder stored as its tag.
 * Follow toggles are passed on to the hosting StoryListActivity. As new cells appear further down,
 * animateIn slides, tilts and scales them into place, taking a duration from the scroll speed and
 * from the previous duration kept in the adapter. setListItems swaps the backing list and
 * refreshes.
 */
package com.elviren.android.ui.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.android.ui.ProviderListFragment;
import com.elviren.android.ui.StoryListActivity;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;

public class ProviderListAdapter extends ArrayAdapter<Provider> {

	private Context mContext;
	private int layoutResourceId;
	private ArrayList<Provider> providersList;
	private ImageLoader mImageLoader;
	private ProviderListFragment.SpeedScrollListener scrollListener;

	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate on first display.
	 */
	private int previousPosition = -1;
	private int height; 

	/**
	 * The constructor casts the context to this type, so the adapter can only be built from a
	 * StoryListActivity.
	 */
	StoryListActivity mActivity;
	
	protected static final long ANIM_DEFAULT_SPEED = 800L;
    /**
     * Duration of the last entrance animation, which animateIn uses to ease the next duration up
     * or down instead of jumping.
     */
    protected long previousAnimDuration;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public ProviderListAdapter(Context context, int resource,
			ArrayList<Provider> arrayList, ImageLoader imageLoader, ProviderListFragment.SpeedScrollListener scrollListener) {
		super(context, resource, arrayList);

		mActivity = (StoryListActivity) context;
		mContext = context;
		layoutResourceId = resource;
		previousPosition = -1;
        previousAnimDuration = ANIM_DEFAULT_SPEED;
		
		providersList = arrayList;
		mImageLoader = imageLoader;
		this.scrollListener = scrollListener;
		
		// Height of the whole display, used as the starting vertical offset so an animated cell
		// begins fully below the screen. On Jelly Bean MR1 and later getRealSize includes system
		// decoration.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point realSize = new Point();
		if (Device.hasJellyBeanMR1()) {
		    wm.getDefaultDisplay().getRealSize(realSize);
			height = realSize.y;
		} else {
			height = wm.getDefaultDisplay().getHeight();
		}
	}	
	
	/**
	 * The duration is 3000 / speed milliseconds, eased against the last duration and never above
	 * 800. Example: last 800 and speed 10 give 300, which is shorter, so 800 * 0.8 = 640. A speed
	 * of 5 after 512 gives 600, which is not shorter but is under 800, so 512 * 1.2 = 614. A speed
	 * below 1 truncates to 0 and uses the 800 default, and a speed of 2 gives 1500, which is
	 * capped to 800.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void animateIn(View animateView, int position, double speed) {
	    long duration = 0;
        long animSpeed = (long) speed;
        if (animSpeed == 0) {
            duration = ANIM_DEFAULT_SPEED;
        } else {
            duration = (long) ((1 / (double) speed) * 3000.0);
        }
        if (duration < previousAnimDuration) {
            // need an faster animation
            duration = (long) (previousAnimDuration * 0.80);
        } else if (duration < ANIM_DEFAULT_SPEED) {
            // need an slower animation
            duration = (long) (previousAnimDuration * 1.20);
        }
        if (duration > ANIM_DEFAULT_SPEED) {
            duration = ANIM_DEFAULT_SPEED;
        }

        // Saved so the next call eases from this value, and so getView animates only cells beyond
        // this position.
        previousAnimDuration = duration;
        previousPosition = position;

        // Start pose is one display height below, tilted 55 degrees about X and shrunk, and the
        // animation returns every one of these properties to its resting value.
        animateView.setTranslationX(0);
        animateView.setTranslationY(height); 
        animateView.setRotationX(55);
        animateView.setScaleX((float) .7);
        animateView.setScaleY((float) .55);

        animateView.animate().rotationX(0).rotationY(0).translationX(0).translationY(0).setDuration(duration)
                .scaleX(1).scaleY(1)
                .setInterpolator(new DecelerateInterpolator()).setStartDelay(0).start();
    }
	

	/**
	 * Returns the field itself, not a copy, so edits made through it appear on the next refresh.
	 */
	public ArrayList<Provider> getAllItems() {
		return providersList;
	}

	/**
	 * One extra row for the loading footer, only when at least one provider exists; an empty list
	 * gives 0 rows and no footer.
	 */
	@Override
	public int getCount() {
		return providersList.size() > 0 ? providersList.size() + 1
				: providersList.size();
	}

	/**
	 * Valid only for 0 to size - 1, because the footer position has no provider behind it.
	 */
	@Override
	public Provider getItem(int position) {
		return providersList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The footer is inflated anew each time and tagged "loading" so the row branch can tell it
		// from a provider cell. INVISIBLE rather than GONE keeps its space in the layout.
		if (position == providersList.size()) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.provider_grid_loading_indicator, parent, false);
			convertView.setTag("loading");
			if (!scrollListener.shouldShowLoadingIndicator()) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			
		} else {
			ProviderHolder holder = null;

			// A recycled footer lacks the provider widgets, so a fresh cell replaces it. The ==
			// test matches because the tag is the same interned string literal.
			if (convertView == null || convertView.getTag() == "loading") {

				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);

				holder = new ProviderHolder();

				holder.providerNameTextView = (TextView) convertView
						.findViewById(R.id.provider_name);

				holder.providerLocationTextView = (TextView) convertView
						.findViewById(R.id.provider_location);

				holder.providerLogoImageView = (ImageView) convertView
						.findViewById(R.id.provider_image);

				holder.providerFollowButton = (CheckBox) convertView
						.findViewById(R.id.follow_provider);

				convertView.setTag(holder);

			} else {

				holder = (ProviderHolder) convertView.getTag();
			}
			
			final Provider provider = providersList.get(position);

			if (provider.logo_url != null) {
				mImageLoader.get(provider.logo_url,
						holder.providerLogoImageView,
						ImageLoader.PLACEHOLDER_USER_IMAGE);
			} else {
				// The placeholder, and no late logo from the provider this view showed before.
				mImageLoader.get(null, holder.providerLogoImageView, ImageLoader.PLACEHOLDER_USER_IMAGE);
			}

			holder.providerNameTextView.setText(provider.name);
			holder.providerLocationTextView.setText(provider.location);
			// The old listener is removed first, so setting the checked state from the user's
			// follow list does not report a change for this or a previously bound provider.
			holder.providerFollowButton
					.setOnCheckedChangeListener(null);
			if (mActivity.getUserManager().getUser(true).following(provider)) {
				holder.providerFollowButton
						.setChecked(true);
				holder.providerFollowButton.setText(R.string.following);
			} else {
				holder.providerFollowButton
						.setChecked(false);
				holder.providerFollowButton.setText(R.string.follow);
			}
			
			// The listener captures the provider bound now, so a tap reports the provider the cell
			// currently shows.
			holder.providerFollowButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// pass provider and isFollowing to activity
					mActivity.onProviderFollowedChange(provider, isChecked);
					if (isChecked) {
						button.setText(R.string.following);
					} else {
						button.setText(R.string.follow);
					}
				}
				
			});
			
			// Apply Animation
	        double speed = scrollListener.getSpeed();
	        // Only cells past the highest animated position get the entrance, so scrolling back up
	        // shows cells at rest. animateIn is marked for Ice Cream Sandwich, hence the device
	        // check.
	        if (position > previousPosition && Device.hasICS()) {
	            animateIn(convertView, position, speed);
	        }
		}

		return convertView;
	}

	/**
	 * getCount, getItem and getView read this field, so the new list takes effect on the single
	 * notify that follows. Auto-notify is switched off before the swap.
	 */
	public void setListItems(ArrayList<Provider> listItems) {
		setNotifyOnChange(false);
		this.providersList = listItems;
		notifyDataSetChanged();
	}
	
	/**
	 * Child views are looked up once per inflated cell and kept in its tag, so rebinding skips
	 * findViewById.
	 */
	static class ProviderHolder {
		TextView providerNameTextView;
		TextView providerLocationTextView;
		ImageView providerLogoImageView;
		CheckBox providerFollowButton;
	}

}
