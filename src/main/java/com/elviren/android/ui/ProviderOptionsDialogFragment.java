/*
 * Shows a channel's options as a small untitled dialog at a screen position the caller gives,
 * using the story dialog's placement code, and hands clicks on the follower option to a
 * ProviderOptionsClickListener built with this fragment.
 */
package com.elviren.android.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviren.android.R;
import com.elviren.lib.android.models.Provider;

/**
 * The options of a channel, shown next to its overflow button: the follower options, which pick
 * the categories followed.
 */
public class ProviderOptionsDialogFragment extends DialogFragment {

	public interface ProviderOptionsDialogListener {
		void onProviderOptionsOverflowItemClicked(int optionId, Provider provider);
	}

	Provider mProvider;
	ProviderOptionsDialogListener mListener;

	public static ProviderOptionsDialogFragment newInstance(Provider provider,
			ProviderOptionsDialogListener listener, int[] xyLocation) {
		ProviderOptionsDialogFragment fragment = new ProviderOptionsDialogFragment();
		// Only the position goes into the arguments bundle; the provider and the listener are kept
		// in plain fields set here.
		fragment.mProvider = provider;
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putIntArray("xyLocation", xyLocation);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the layout is inflated because placeAt asks the window for no title, and
		// Android requires window features to be requested before content is added.
		StoryOptionsDialogFragment.placeAt(this, getArguments().getIntArray("xyLocation"));
		View view = inflater.inflate(R.layout.dialog_provider_options, container, false);
		view.findViewById(R.id.followerOptionsTextView).setOnClickListener(new ProviderOptionsClickListener(this));
		return view;
	}
}
