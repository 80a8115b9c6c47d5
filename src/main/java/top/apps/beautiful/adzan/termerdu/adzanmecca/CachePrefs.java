package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The audio cache's settings and folder. Its callers have no Context at hand, so it uses the
 * application context AppSetup.init keeps.
 */
final class CachePrefs {
	/** Keys in the default shared preferences, where a settings screen would keep them. */
	private static final String KEY_CACHING_ENABLED = "audio_cache_enabled";
	private static final String KEY_AUTO_DOWNLOAD = "audio_cache_auto_download";

	private CachePrefs() {
	}

	/**
	 * The app's own folder on external storage needs no permission; without external storage, the
	 * internal files folder is used.
	 */
	static String getCacheDirectory() {
		final Context context = AppSetup.context;
		File directory = context.getExternalFilesDir("audio_cache");
		if (directory == null) {
			directory = new File(context.getFilesDir(), "audio_cache");
		}
		return directory.getAbsolutePath();
	}

	/** True when the cache folder exists, or can be made, and can be written. */
	static boolean isStorageWritable() {
		final File directory = new File(getCacheDirectory());
		return (directory.isDirectory() || directory.mkdirs()) && directory.canWrite();
	}

	static boolean isCachingEnabled() {
		return getBoolean(KEY_CACHING_ENABLED, AppConfig.Holder.INSTANCE.cachingEnabled);
	}

	static boolean isAutoDownloadEnabled() {
		return getBoolean(KEY_AUTO_DOWNLOAD, AppConfig.Holder.INSTANCE.autoDownloadEnabled);
	}

	private static boolean getBoolean(final String key, final boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(AppSetup.context).getBoolean(key, defaultValue);
	}
}
