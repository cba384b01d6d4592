package com.elviren.android.ui;

import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Story;

import java.util.ArrayList;

/**
 * No-op callbacks used while detached, so calls made then are ignored instead of needing null
 * checks.
 */
class DummyCallbacks implements GroupListFragment.Callbacks {
	@Override
	public void onItemSelected(Group id) {
	}

	@Override
	public void updatePlaylist(ArrayList<Story> playlistItems) {
	}
}
