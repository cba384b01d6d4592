/*
 * Feeds groups into a list, showing each group's logo, name and location, and adds one loading row
 * after the last group whenever the list is not empty. As rows appear at increasing positions,
 * they rise from below the screen while tilted and shrunk. The animation length follows the scroll
 * speed from the fragment's SpeedScrollListener, eased against the previous row's length.
 * getCount, getItem and getView all read groupsList, which setListItems replaces.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.android.ui.GroupListFragment;
import com.elviren.lib.android.config.Device;
import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<Group> {
    /**
     * Used in milliseconds as both the default and the longest animation duration.
     */
    protected static final long ANIM_DEFAULT_SPEED = 800;
    protected long previousAnimDuration;
    private ArrayList<Group> groupsList;
    /**
     * Screen height in pixels, the distance each row starts below its resting place.
     */
    private int height;
    private ImageLoader mImageLoader;
    private Context mContext;
    private int layoutResourceId;
    private GroupListFragment.SpeedScrollListener scrollListener;
    private int previousPosition;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public GroupListAdapter(Context context, int layoutResourceId,
			ArrayList<Group> groupsList, ImageLoader imageLoader,
			GroupListFragment.SpeedScrollListener scrollListener) {
        super(context, layoutResourceId, groupsList);
        mContext = context;
        this.layoutResourceId = layoutResourceId;
        previousPosition = -1;
        previousAnimDuration = ANIM_DEFAULT_SPEED;

        this.groupsList = groupsList;
        mImageLoader = imageLoader;
        this.scrollListener = scrollListener;

        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
      
          // getRealSize on API 17 and up gives the full display height; older devices use
          // getHeight.
          if (Device.hasJellyBeanMR1())
          {
            windowManager.getDefaultDisplay().getRealSize(point);
            height = point.y;
          }
          else
            height = windowManager.getDefaultDisplay().getHeight();
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void animateIn(View view, int position, double speed)
  {
    long duration = ANIM_DEFAULT_SPEED;
    long newDuration;
    // Faster scrolling gives a shorter animation
    if ((int)speed == 0)
      newDuration = ANIM_DEFAULT_SPEED;
    else
      newDuration = (long)(1 / speed * 3000.0);
    // Each new duration moves at most 20% from the last one. At speed 5, the raw 600 ms is below a
    // previous 800, so it becomes 640; at speed 4 after 640, the raw 750 is higher but under 800,
    // so it becomes 768. A raw value above 800, such as 1500 at speed 2, ends capped at 800 below.
    // Because (int)speed truncates, any speed under 1 uses the 800 default.
    if (newDuration < previousAnimDuration)
      newDuration = (long)(previousAnimDuration * 0.8);
    else if (newDuration < ANIM_DEFAULT_SPEED)
      newDuration = (long)(previousAnimDuration * 1.2);
    if (newDuration <= ANIM_DEFAULT_SPEED)
      duration = newDuration;
    previousAnimDuration = duration;
    previousPosition = position;

    // Starting state: pushed down one screen height, tilted 55 degrees about the X axis and scaled
    // to 70% by 55%. The animation below returns every one of these properties to rest with
    // deceleration.
    view.setTranslationX(0.0F);
    view.setTranslationY(this.height);
    view.setRotationX(55.0F);
    view.setScaleX(0.7F);
    view.setScaleY(0.55F);

    view.animate().rotationX(0.0F).rotationY(0.0F).translationX(0.0F).translationY(0.0F).setDuration(duration).scaleX(1.0F).scaleY(1.0F).setInterpolator(new DecelerateInterpolator()).setStartDelay(0L).start();
  }

  public ArrayList<Group> getAllItems()
  {
    return groupsList;
  }

  @Override
  public int getCount()
  {
    // One extra row for the loading indicator
    if (groupsList.size() > 0)
      return groupsList.size() + 1;
    return groupsList.size();
  }

  @Override
  public Group getItem(int position)
  {
    return groupsList.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    GroupHolder holder;
    // The loading row is inflated fresh each time and tagged "loading" so it is never read as a
    // holder row; its visibility follows shouldShowLoadingIndicator.
    if (position == groupsList.size())
    {
      LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
      View loadingView = inflater.inflate(R.layout.provider_grid_loading_indicator, parent, false);
      loadingView.setTag("loading");
      if (!scrollListener.shouldShowLoadingIndicator()){
        loadingView.setVisibility(View.INVISIBLE);
      }
      else{
    	  loadingView.setVisibility(View.VISIBLE);
      }
      convertView = loadingView;
    }
    else
    {
    	// A null view or the loading row cannot be reused, since only group rows carry a
    	// GroupHolder tag.
    	if (convertView == null || convertView.getTag() == "loading") {
    		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
    	    convertView = inflater.inflate(layoutResourceId, parent, false);
    	    holder = new GroupHolder();
    	    holder.groupProviderLogoImageView = (ImageView)convertView.findViewById(R.id.story_provider_image);
    	    holder.groupNameTextView = (TextView)convertView.findViewById(R.id.story_provider_name);
    	    holder.groupLocationTextView = (TextView)convertView.findViewById(R.id.story_location);
    	    holder.groupFollowButton = (ImageButton)convertView.findViewById(R.id.story_options_overflow);
    	    convertView.setTag(holder);
    	}
    	else {
    		holder = (GroupHolder)convertView.getTag();
    	}
    	Group group = groupsList.get(position);
    	if (group.logo_url != null)
    	    mImageLoader.get(group.logo_url, holder.groupProviderLogoImageView, ImageLoader.PLACEHOLDER_USER_IMAGE);
    	else // the placeholder, and no late logo from the group this row showed before
    	    mImageLoader.get(null, holder.groupProviderLogoImageView, ImageLoader.PLACEHOLDER_USER_IMAGE);
    	holder.groupNameTextView.setText(group.group_name);
    	holder.groupLocationTextView.setText(group.location);
    	holder.groupFollowButton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View view) {
    	    }
    	});
    	double speed = scrollListener.getSpeed();
    	// Only rows past the last animated position animate, so scrolling back up shows rows
    	// without the effect; speeds of 8 or more also skip it. previousPosition starts at -1, so
    	// row 0 animates.
    	if ((position > previousPosition) && Device.hasICS() && (speed < 8.0))
    	    animateIn(convertView, position, speed);
    }
    return convertView;
  }

  public void setListItems(ArrayList<Group> groupsList)
  {
    // The new list replaces the reference without copying, and getCount and getView read it from
    // the notify below onward.
    setNotifyOnChange(false);
    this.groupsList = groupsList;
    notifyDataSetChanged();
  }

  static class GroupHolder
  {
    ImageButton groupFollowButton;
    TextView groupLocationTextView;
    TextView groupNameTextView;
    ImageView groupProviderLogoImageView;
  }
}
