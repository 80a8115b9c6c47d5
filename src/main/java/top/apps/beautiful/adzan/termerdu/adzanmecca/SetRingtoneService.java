package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies it to shared
 * storage, registers the copy with MediaStore and sets it as the default of its type. The user
 * is told by a toast (the activity's receiver reads nothing), the activity by a broadcast.
 */
public class SetRingtoneService extends IntentService {
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final AudioItem item = intent.getParcelableExtra(SetRingtoneService.PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra(SetRingtoneService.PREFIX + "AUDIO_FOLDER");
		final int type = intent.getIntExtra(SetRingtoneService.PREFIX + "RINGTONE_TYPE", -1);
		final String directory;
		final String flag;
		final int typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				directory = Environment.DIRECTORY_RINGTONES;
				flag = MediaStore.Audio.Media.IS_RINGTONE;
				typeName = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				directory = Environment.DIRECTORY_NOTIFICATIONS;
				flag = MediaStore.Audio.Media.IS_NOTIFICATION;
				typeName = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				directory = Environment.DIRECTORY_ALARMS;
				flag = MediaStore.Audio.Media.IS_ALARM;
				typeName = R.string.alarm_sound;
				break;
			default:
				// No sound type to name in a toast; only the activity hears of it.
				this.broadcast("ERROR", "Invalid type: " + type);
				return;
		}
		String reason = null;
		try {
			if (item == null) {
				throw new IOException("No audio item");
			}
			final Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				uri = this.store(folder, item, directory, flag);
			} else {
				final File file = SetRingtoneService.target(item, directory);
				// Setting the same track again replaces its row rather than adding another.
				this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
				SetRingtoneService.copy(folder, item.uri, file);
				final ContentValues values = SetRingtoneService.values(file.getName(), item, flag);
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = this.insert(values);
			}
			// Throws SecurityException when writing system settings is not allowed.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} catch (final IOException | RuntimeException e) {
			e.printStackTrace();
			reason = String.valueOf(e);
		}
		this.toast(this.getString(reason == null ? R.string.ringtone_set : R.string.ringtone_not_set, this.getString(typeName)));
		this.broadcast(reason == null ? "RINGTONE_SET" : "ERROR", reason);
	}

	/**
	 * The copy keeps the track's file name, so setting the same track again overwrites it.
	 */
	private static File target(final AudioItem item, final String directory) throws IOException {
		final String name = SetRingtoneService.name(item);
		final File dir = Environment.getExternalStoragePublicDirectory(directory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		return (new File(dir, name));
	}

	private static String name(final AudioItem item) throws IOException {
		final String name = Uri.parse(item.uri).getLastPathSegment();
		if (name == null || name.length() == 0) {
			throw new IOException("No file name in " + item.uri);
		}
		return (name);
	}

	/**
	 * From Android 10 on, MediaStore refuses a path (_data) from the app: the row names the folder
	 * and the file, MediaStore places it, and the sound is written through the row.
	 */
	private Uri store(final String folder, final AudioItem item, final String directory, final String flag) throws IOException {
		final String name = SetRingtoneService.name(item);
		final ContentResolver resolver = this.getContentResolver();
		try {
			// Setting the same track again replaces its row and file rather than adding another.
			resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DISPLAY_NAME + "=? AND "
					+ MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[] { name, directory + "/" });
		} catch (final SecurityException e) {
			// No such row, or another app's: the new file gets a name of its own.
		}
		final ContentValues values = SetRingtoneService.values(name, item, flag);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		final Uri uri = this.insert(values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			SetRingtoneService.copy(folder, item.uri, out);
		} catch (final IOException e) {
			// A half-written sound must not be left behind.
			resolver.delete(uri, null, null);
			throw e;
		}
		return (uri);
	}

	/**
	 * Through the same opener as playback: the asset folder, or the network for a remote track.
	 */
	private static void copy(final String folder, final String uri, final File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			SetRingtoneService.copy(folder, uri, out);
		} catch (final IOException e) {
			// A half-written sound must not be left behind.
			file.delete();
			throw e;
		}
	}

	private static void copy(final String folder, final String uri, final OutputStream out) throws IOException {
		try (InputStream in = Playlist.open(folder, uri)) {
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
	}

	private static ContentValues values(final String name, final AudioItem item, final String flag) {
		final String mimeType = AudioCacheMap.mimeTypeOf(name);
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType.length() > 0 ? mimeType : "audio/*");
		values.put(flag, true);
		return (values);
	}

	private Uri insert(final ContentValues values) throws IOException {
		final Uri uri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IOException("MediaStore did not take " + values);
		}
		return (uri);
	}

	/**
	 * onHandleIntent runs on a worker thread, and a toast needs a looper.
	 */
	private void toast(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SetRingtoneService.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void broadcast(final String action, final String reason) {
		final Intent intent = new Intent(SetRingtoneService.PREFIX + action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Only this app's receiver is meant; the activity registers it unexported.
		intent.setPackage(this.getPackageName());
		if (reason != null) {
			intent.putExtra(SetRingtoneService.PREFIX + "REASON", reason);
		}
		this.sendBroadcast(intent);
	}
}
