package com.elviren.lib.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view for devices before Ice Cream Sandwich, which have no TextureView.
 */
public class FallbackVideoView extends VideoView {

	public FallbackVideoView(Context context) {
		super(context);
	}

	public FallbackVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
