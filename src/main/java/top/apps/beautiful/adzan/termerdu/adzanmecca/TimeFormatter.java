package top.apps.beautiful.adzan.termerdu.adzanmecca;

import java.util.Locale;

final class TimeFormatter {
	private TimeFormatter() {
	}

	/**
	 * "m:ss", or "h:mm:ss" from one hour on; e.g. 0 gives "0:00" and 3723000 gives "1:02:03".
	 */
	static String format(final int millis) {
		final int seconds = Math.max(millis, 0) / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
