package com.elviren.android.ui;

import com.elviren.lib.android.models.Group;
import com.elviren.lib.android.models.Provider;
import com.elviren.lib.android.models.Story;

import java.util.ArrayList;

/**
 * A dummy implementation of the {@link SearchListFragment.Callbacks} interface that does
 * nothing. Used only when the fragment is not attached to an activity.
 */
class DummyCallbacks implements SearchListFragment.Callbacks {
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
	public void updatePlaylist(ArrayList<Story> storyList) {
	}
	}
