package com.elviren.android.ui;

import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;

import java.util.ArrayList;

/**
 * No-op callbacks used while detached, so calls made then are ignored instead of needing null
 * checks. It serves both GroupListFragment and SearchListFragment.
 */
class DummyCallbacks implements GroupListFragment.Callbacks, SearchListFragment.Callbacks {
	/**
	 * Every method is empty, so calls made after detach, such as clearing the playlist, are
	 * dropped.
	 */
	@Override
	public void onItemSelected(Story story) {
	}

	@Override
	public void onItemSelected(Provider provider) {

	}

	@Override
	public void onItemSelected(Group group) {
	}

	@Override
	public void updatePlaylist(ArrayList<Story> playlistItems) {
	}
}
