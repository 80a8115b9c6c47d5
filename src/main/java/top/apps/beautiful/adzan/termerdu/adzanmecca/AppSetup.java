package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.Application;
import android.content.Context;

/**
 * Application-wide set-up, run once from AndromoApplication.onCreate.
 */
final class AppSetup {
	/**
	 * The application context, for the parts that are reached without one: the cache settings and
	 * the playlist file opener.
	 */
	static Context context;

	private AppSetup() {
	}

	static void init(final Application application) {
		context = application.getApplicationContext();
	}
}
