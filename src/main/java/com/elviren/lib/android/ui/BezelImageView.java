package com.elviren.lib.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a channel's logo in story rows.
 */
public class BezelImageView extends ImageView {

	public BezelImageView(Context context) {
		super(context);
	}

	public BezelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
