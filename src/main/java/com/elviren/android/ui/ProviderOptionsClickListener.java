/*
 * Dismisses the options dialog on any click, then, if the dialog holds a provider, passes the
 * clicked view's id and that provider to the dialog's listener.
 */
package com.elviren.android.ui;

import android.view.View;

/**
 * A provider options menu click listener
 */
class ProviderOptionsClickListener implements View.OnClickListener {
	final ProviderOptionsDialogFragment fragment;

	ProviderOptionsClickListener(ProviderOptionsDialogFragment dialogFragment) {
		this.fragment = dialogFragment;
	}

	@Override
	public void onClick(View view) {
		fragment.getDialog().dismiss();
		if (fragment.mProvider != null) {
			fragment.mListener.onProviderOptionsOverflowItemClicked(view.getId(), fragment.mProvider);
		}
	}
}
