/*
 * Turns a submitted search-view query into a new SearchListFragment in the content frame. The
 * query becomes both the fragment's title and a SearchQuery parcel, with the search-all request
 * type. The fragment is added to the back stack so Back returns to the previous list, and then the
 * search view is unfocused and collapsed and the drawer indicator is turned off.
 */
package com.elviren.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.elviren.android.R;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.models.SearchQuery;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final StoryListActivity activity;
    private final SearchView searchView;
    private final MenuItem searchItem;

    SearchQueryListener(final StoryListActivity activity, final SearchView searchView, final MenuItem searchItem) {
        this.activity = activity;
        this.searchView = searchView;
        this.searchItem = searchItem;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing; returning true marks the event as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        final Bundle bundle = new Bundle();
        bundle.putInt("savedStateRequestType", MWNRequestFactory.REQUEST_TYPE_SEARCH_ALL);
        bundle.putString("stateTitle", query);

        SearchQuery searchQuery = new SearchQuery();
        searchQuery.setSearch(query);

        bundle.putParcelable("searchQuery", searchQuery);

        SearchListFragment fragment = new SearchListFragment();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction tran = fragmentManager.beginTransaction();

        // addToBackStack and replace both apply to the same transaction, which takes effect only
        // at commit.
        tran.addToBackStack(null).replace(R.id.content_frame, fragment).commit();
        searchView.clearFocus();
        activity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MenuItemCompat.collapseActionView(searchItem);

        return true;
    }
}
