package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Application-wide services, created when Holder.INSTANCE is first read, after AppSetup.init: the
 * notification channel that the playback notification is posted on.
 */
final class AppServices {
	static final String PLAYBACK_CHANNEL_ID = "playback";

	private AppServices() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager manager = AppSetup.context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel(PLAYBACK_CHANNEL_ID,
					AppSetup.context.getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	static final class Holder {
		static final AppServices INSTANCE = new AppServices();
	}
}
