package top.apps.beautiful.adzan.termerdu.adzanmecca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app's services as the system would: bound services answer binds, started services
 * get their intents (an IntentService's work runs at once), then the main looper runs.
 */
final class Harness {
	final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<>();

	Harness() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(final Class<T> type) {
		return (T) services.computeIfAbsent(type.getName(), name -> {
			final T service = Robolectric.buildService(type).create().get();
			final IBinder binder = service.onBind(new Intent());
			// Robolectric answers every bind with the last binder given; an IntentService has none.
			if (binder != null) {
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
			}
			return service;
		});
	}

	/** Delivers every started-service intent, then lets the main looper run. */
	void run() {
		Intent intent;
		idle();
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				final Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
				if (service instanceof IntentService) {
					// The work runs here, on the test's thread, rather than on the service's worker.
					service.getClass().getDeclaredMethod("onHandleIntent", Intent.class).invoke(service, intent);
				} else {
					service.onStartCommand(intent, 0, 1);
				}
			} catch (final ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
