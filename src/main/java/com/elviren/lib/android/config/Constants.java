package com.elviren.lib.android.config;

/**
 * Fixed values the app passes to outside services.
 */
public final class Constants {

	/** The developer key handed to the YouTube player. */
	public static final String YOUTUBE_API_KEY = "";

	/** The app's page in the store, for the rating dialog. */
	public static final String PLAY_STORE_APP_URL = "market://details?id=com.elviren.android";

	private Constants() {
	}
}
