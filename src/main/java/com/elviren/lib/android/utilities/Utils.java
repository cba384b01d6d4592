package com.elviren.lib.android.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging, messages to the user and the device's location.
 */
public final class Utils {

	private Utils() {
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorDialog(Context context, int resId) {
		new AlertDialog.Builder(context).setMessage(resId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * The newest last known location of any provider, or null when there is none or the app may
	 * not ask for it.
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (manager == null) {
			return null;
		}
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				return null;
			}
		}
		return best;
	}
}
