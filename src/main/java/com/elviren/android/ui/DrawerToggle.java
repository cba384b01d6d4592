/*
 * Keeps StoryListActivity's action bar and drawer flags in step with its left and right drawers.
 * Opening the left drawer shows the large logo and no title. Closing it restores the logo and
 * title, or, when the close followed an item selection, runs the deferred onItemSelected. Each
 * open and close ends by invalidating the options menu, so the menu is rebuilt for the new drawer
 * state.
 */
package com.elviren.android.ui;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.elviren.android.R;
import com.elviren.android.ui.objects.DrawerItem;

class DrawerToggle extends ActionBarDrawerToggle {
    final StoryListActivity activity;

    DrawerToggle(StoryListActivity activity, Activity act, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(act, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        // Any drawer view other than mLeftDrawer is treated as the right drawer.
        if (view == activity.mLeftDrawer) {
            activity.mLeftDrawerOpen = false;
            if (!activity.becauseItemSelected) {
                activity.getSupportActionBar().setLogo(activity.logo);
                // With no stored title, the text of the checked left-drawer item is used; with
                // nothing checked (position -1) the title stays null.
                if (activity.mTitle == null) {
                    LeftDrawerListFragment frag = (LeftDrawerListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
                    if (frag.getListView().getCheckedItemPosition() != -1) {
                        DrawerItem item = frag.mDrawerItems.get(frag.getListView().getCheckedItemPosition());
                        activity.mTitle = item.text;
                    }
                }
                activity.getSupportActionBar().setTitle(activity.mTitle);
            }
            // The selection made in the drawer is carried out only now, after the drawer has
            // closed, using the requestType and params stored on the activity.
            if (activity.becauseItemSelected)
                activity.onItemSelected(activity.requestType, activity.params);

        } else {
            activity.mRightDrawerOpen = false;
            activity.getSupportActionBar().setTitle(activity.mTitle);
        }

        ActivityCompat.invalidateOptionsMenu(activity);
    }

    public void onDrawerOpened(View view) {
        if (view == activity.mLeftDrawer) {
            activity.mLeftDrawerOpen = true;
            // Reset on every open, so a close without a new selection restores the title instead
            // of repeating an earlier selection.
            activity.becauseItemSelected = false;
            activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            activity.getSupportActionBar().setTitle(null);
            activity.getSupportActionBar().setLogo(activity.logo_large);

        } else {
            activity.mRightDrawerOpen = true;
            activity.getSupportActionBar().setTitle(R.string.menu_adv_search);
        }

        ActivityCompat.invalidateOptionsMenu(activity);
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
