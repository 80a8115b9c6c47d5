/*
 * Sets up process-wide state when the app starts. It installs multidex support and keeps the
 * application's resources and context in static fields. It then touches the config holder, runs
 * AppSetup, and touches the services holder, so those classes initialize in that order.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.leakcanary.RefWatcher;

/**
 * {@link Application} class (application singleton) for custom per-application initialization.
 */
public class AndromoApplication extends AirBopApplication {
	private static Resources resources;
	private static Context context;
	private RefWatcher refWatcher;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing multidex in attachBaseContext lets classes in secondary dex files load before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.refWatcher = RefWatcher.DISABLED;
		AndromoApplication.resources = this.getResources();
		AndromoApplication.context = this.getApplicationContext();
		AppConfig config1 = AppConfig.Holder.INSTANCE;
		AppConfig config2 = AppConfig.Holder.INSTANCE;
		AppConfig config3 = AppConfig.Holder.INSTANCE;
		AppConfig config4 = AppConfig.Holder.INSTANCE;
		AppSetup.init(this);
		AppServices services1 = AppServices.Holder.INSTANCE;
		AppServices services2 = AppServices.Holder.INSTANCE;
	}
}
