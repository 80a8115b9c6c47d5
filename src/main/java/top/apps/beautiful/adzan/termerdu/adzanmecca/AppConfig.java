package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * The app's built-in settings, created when Holder.INSTANCE is first read.
 */
final class AppConfig {
	/** Whether downloaded tracks are kept in the audio cache when the user has not chosen. */
	final boolean cachingEnabled = true;
	/** Whether queued tracks are downloaded on their own when the user has not chosen. */
	final boolean autoDownloadEnabled = false;

	private AppConfig() {
	}

	static final class Holder {
		static final AppConfig INSTANCE = new AppConfig();
	}
}
