/*
 * Reads the podcast playback mode from the app's private "Podcast" preferences, holding no state
 * of its own.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;

final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/**
	 * The stored podcast mode; STREAM when none is stored.
	 */
	static PodcastMode getPodcastMode(final Context context) {
		// The mode is stored by its enum constant name, which valueOf turns back into the
		// constant.
		final String name = context.getSharedPreferences("top.apps.beautiful.adzan.termerdu.adzanmecca.Podcast", Context.MODE_PRIVATE)
				.getString("PODCAST_MODE", PodcastMode.STREAM.name());
		return PodcastMode.valueOf(name);
	}
}
