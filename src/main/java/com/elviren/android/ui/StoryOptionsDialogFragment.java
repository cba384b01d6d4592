/*
 * Builds a small options dialog for one story and places it at a screen position the caller gives.
 * newInstance keeps the story and listener in fields and the position in the arguments.
 * onCreateView places the window, shows either watch later or remove, and sends clicks on all
 * three options to one handler that closes the dialog and reports the clicked view's id with the
 * story's id.
 */
package com.elviren.android.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elviren.android.R;
import com.elviren.lib.android.models.Story;

/**
 * The options of a story, shown next to its overflow button: watch later (or remove from watch
 * later when it is saved) and share. The picked option's view id goes to the listener.
 */
public class StoryOptionsDialogFragment extends DialogFragment {

	public interface StoryOptionsDialogListener {
		void onStoryOptionsOverflowItemClicked(int optionId, int storyId);
	}

	Story mStory;
	StoryOptionsDialogListener mListener;

	public static StoryOptionsDialogFragment newInstance(Story story, StoryOptionsDialogListener listener,
			int[] xyLocation) {
		StoryOptionsDialogFragment fragment = new StoryOptionsDialogFragment();
		fragment.mStory = story;
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putIntArray("xyLocation", xyLocation);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the layout is inflated, because the window's no-title feature has to be
		// requested before the dialog gets its content.
		placeAt(this, getArguments().getIntArray("xyLocation"));
		View view = inflater.inflate(R.layout.dialog_story_options, container, false);
		View watchLater = view.findViewById(R.id.watchLaterTextView);
		View remove = view.findViewById(R.id.removeTextView);
		// A null story counts as not saved, so watch later is shown.
		boolean saved = mStory != null && mStory.isWatchLater;
		watchLater.setVisibility(saved ? View.GONE : View.VISIBLE);
		remove.setVisibility(saved ? View.VISIBLE : View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The dialog closes first; with a null story nothing is reported.
				getDialog().dismiss();
				if (mStory != null) {
					mListener.onStoryOptionsOverflowItemClicked(view.getId(), mStory.id);
				}
			}
		};
		watchLater.setOnClickListener(listener);
		remove.setOnClickListener(listener);
		view.findViewById(R.id.shareTextView).setOnClickListener(listener);
		return view;
	}

	/**
	 * Places the dialog's window at the anchor's window position.
	 */
	static void placeAt(DialogFragment fragment, int[] xyLocation) {
		Window window = fragment.getDialog().getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		if (xyLocation != null) {
			// With TOP|LEFT, x and y are offsets from the screen's top-left corner, so [120, 400]
			// puts the dialog's corner there. A null location keeps the default placement.
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = xyLocation[0];
			params.y = xyLocation[1];
			window.setAttributes(params);
		}
	}
}
