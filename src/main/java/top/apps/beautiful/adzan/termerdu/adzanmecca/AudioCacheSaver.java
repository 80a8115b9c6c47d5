package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the AUDIO_CACHE map, as JSON, to the private file named by FILENAME, and answers with one
 * broadcast carrying FILENAME: SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
		final AudioCacheMap map = intent.getParcelableExtra(PREFIX + "extra.AUDIO_CACHE");
		boolean saved = false;
		if (filename != null && filename.length() > 0 && map != null) {
			FileOutputStream out = null;
			AtomicFile file = null;
			try {
				// AtomicFile keeps the last good copy until the new one is complete, since a save
				// often runs as the app is closing and may be cut short
				file = new AtomicFile(this.getFileStreamPath(filename));
				out = file.startWrite();
				out.write(map.toJson().getBytes(StandardCharsets.UTF_8));
				file.finishWrite(out);
				saved = true;
			} catch (final IOException | JSONException | IllegalArgumentException e) {
				// IllegalArgumentException: a name with a path separator
				if (out != null) {
					file.failWrite(out);
				}
			}
		}
		final Intent reply = new Intent(PREFIX + (saved ? "AudioCacheSaver.broadcast.SAVED" : "AudioCacheSaver.broadcast.ERROR"));
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.setPackage(this.getPackageName());
		reply.putExtra(PREFIX + "extra.FILENAME", filename);
		this.sendBroadcast(reply);
	}
}
