/*
 * Binds drawer items to rows of one shared layout that holds a header, a sub-header and a
 * navigation item, and shows one of them per row by visibility. Rows are reused through a holder
 * kept in the view tag, so each branch of getView also hides every part it does not show.
 * Navigation items get text, an icon passed to the image loader with a local placeholder, and an
 * optional count. isEnabled uses the list view's checked position to make the current item
 * untappable.
 */
package com.elviren.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.android.ui.objects.DrawerItem;
import com.elviren.lib.android.utilities.ImageLoader;

import java.util.ArrayList;

public class DrawerListAdapter extends ArrayAdapter<DrawerItem>
{
  private Context mContext;
  private int layoutResourceId;
  private ArrayList<DrawerItem> drawerItemsList;
  private ImageLoader mImageLoader;
  /**
   * Read only by isEnabled to find the checked row.
   */
  private ListView listView;

  public DrawerListAdapter(Context context, int layoutResourceId, ArrayList<DrawerItem> drawerItemsList, ImageLoader imageLoader, ListView listView)
  {
    super(context, layoutResourceId, drawerItemsList);
    mContext = context;
    this.layoutResourceId = layoutResourceId;
    this.drawerItemsList = drawerItemsList;
    mImageLoader = imageLoader;
    this.listView = listView;
}

  public ArrayList<DrawerItem> getAllItems()
  {
    return drawerItemsList;
  }

  @Override
public DrawerItem getItem(int position)
  {
    return drawerItemsList.get(position);
  }

  /**
   * Ids are positions, so they change if items are inserted or removed.
   */
  @Override
public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    DrawerItemHolder holder;
    if (convertView ==  null)
    {
      // The context passed to the constructor must be an Activity for this cast.
      LayoutInflater inflater = ((Activity)this.mContext).getLayoutInflater();
      convertView = inflater.inflate(layoutResourceId, parent, false);
      holder = new DrawerItemHolder();
      holder.headerItemTextView = (TextView)convertView.findViewById(R.id.headerItemTextView);
      holder.headerDividerView = convertView.findViewById(R.id.headerDividerView);
      holder.subHeaderItemTextView = (TextView)convertView.findViewById(R.id.subHeaderItemTextView);
      holder.subHeaderDividerView = convertView.findViewById(R.id.subHeaderDividerView);
      holder.navItemContainer = (RelativeLayout)convertView.findViewById(R.id.navItemContainer);
      holder.navItemIcon = (ImageView)convertView.findViewById(R.id.navItemIcon);
      holder.navItemTextView = (TextView)convertView.findViewById(R.id.navItemTextView);
      holder.navItemCountTextView = (TextView)convertView.findViewById(R.id.navItemCount);
      convertView.setTag(holder);
    }
    else
    {
        holder = (DrawerItemHolder)convertView.getTag();

    }
    DrawerItem item = this.drawerItemsList.get(position);
    // Any type other than a header or a sub-header is a navigation item.
    if (item.type == DrawerItem.HEADER)
    {
        holder.headerItemTextView.setVisibility(View.VISIBLE);
        holder.headerDividerView.setVisibility(View.VISIBLE);
        holder.headerItemTextView.setText(item.text);
        holder.subHeaderItemTextView.setVisibility(View.GONE);
        holder.subHeaderDividerView.setVisibility(View.GONE);
        holder.navItemContainer.setVisibility(View.GONE);
    }
    else if (item.type == DrawerItem.SUBHEADER)
    {
        holder.subHeaderItemTextView.setVisibility(View.VISIBLE);
        holder.subHeaderDividerView.setVisibility(View.VISIBLE);
        holder.subHeaderItemTextView.setText(item.text);
        holder.headerItemTextView.setVisibility(View.GONE);
        holder.headerDividerView.setVisibility(View.GONE);
        holder.navItemContainer.setVisibility(View.GONE);
    }
    else
    {
        holder.navItemContainer.setVisibility(View.VISIBLE);
        holder.navItemIcon.setVisibility(View.VISIBLE);
        holder.navItemTextView.setText(item.text);
        Drawable placeholder;
        // The placeholder is the item's own resource when iconResId is set, and a default image
        // when it is -1; the loader is then given iconUrl, which may be null, with that
        // placeholder.
        Resources resources = mContext.getResources();
        if (item.iconResId != -1)
            placeholder = resources.getDrawable(item.iconResId);
        else
            placeholder = resources.getDrawable(R.drawable.person_image_empty);
        mImageLoader.get(item.iconUrl, holder.navItemIcon, placeholder);
        // With neither a resource nor a URL, the icon is removed from the layout; the
        // setVisibility(VISIBLE) above undoes this when the row is reused for an item with an
        // icon.
        if ((item.iconResId == -1) && (item.iconUrl == null))
            holder.navItemIcon.setVisibility(View.GONE);
        if (item.count > 0)
        {
            holder.navItemCountTextView.setVisibility(View.VISIBLE);
            holder.navItemCountTextView.setText(item.countString());
        }
        else
        {
            // Clearing the text keeps a recycled row from holding a stale count; zero and negative
            // counts are both hidden.
            holder.navItemCountTextView.setVisibility(View.GONE);
            holder.navItemCountTextView.setText(null);
        }
        holder.headerItemTextView.setVisibility(View.GONE);
        holder.headerDividerView.setVisibility(View.GONE);
        holder.subHeaderItemTextView.setVisibility(View.GONE);
        holder.subHeaderDividerView.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * Headers and sub-headers can never be selected, and the row already checked in the list view is
   * disabled too, so tapping the current item does nothing. For example, with row 3 checked,
   * isEnabled(3) is false while any other navigation row gives true.
   */
  @Override
  public boolean isEnabled(int position)
  {
    DrawerItem item = drawerItemsList.get(position);
    if ((item.type == DrawerItem.HEADER) || (item.type == DrawerItem.SUBHEADER))
      return false;
    return listView.getCheckedItemPosition() != position;
  
  }

  /**
   * Caches a row's child views so a recycled row skips findViewById.
   */
  static class DrawerItemHolder
  {
    View headerDividerView;
    TextView headerItemTextView;
    RelativeLayout navItemContainer;
    TextView navItemCountTextView;
    ImageView navItemIcon;
    TextView navItemTextView;
    View subHeaderDividerView;
    TextView subHeaderItemTextView;
  }
}
