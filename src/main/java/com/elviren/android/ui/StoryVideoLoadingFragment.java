/*
 * Inflates a fixed loading layout into the container without attaching it, and keeps no state or
 * behaviour of its own.
 */
package com.elviren.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviren.android.R;
import com.elviren.lib.android.ui.MWNFragment;

public class StoryVideoLoadingFragment extends MWNFragment
{
  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_story_loading, container, false);
  }
}
