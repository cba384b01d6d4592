package com.elviren.lib.android.utilities;

/**
 * Text helpers.
 */
public final class StringUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private StringUtils() {
	}

	/**
	 * The time between the two instants in words, without "ago": "less than a minute",
	 * "5 minutes", "about 1 hour", "2 days". A small negative difference counts as none.
	 */
	public static String timeAgoInWords(long fromMillis, long toMillis) {
		long diff = Math.max(0, toMillis - fromMillis);
		if (diff < MINUTE) {
			return "less than a minute";
		}
		if (diff < HOUR) {
			return plural(diff / MINUTE, "minute");
		}
		if (diff < DAY) {
			return "about " + plural(diff / HOUR, "hour");
		}
		return plural(diff / DAY, "day");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}
}
