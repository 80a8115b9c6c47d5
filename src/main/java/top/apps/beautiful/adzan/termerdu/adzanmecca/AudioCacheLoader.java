package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the map AudioCacheSaver wrote to the private file named by FILENAME, and answers with one
 * broadcast carrying FILENAME: LOADED with the map as AUDIO_CACHE, or ERROR for a file that cannot
 * be read or is not a saved map.
 */
public class AudioCacheLoader extends IntentService {
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
		AudioCacheMap map = null;
		if (filename != null && filename.length() > 0) {
			try {
				final byte[] bytes = new AtomicFile(this.getFileStreamPath(filename)).readFully();
				map = AudioCacheMap.fromJson(new String(bytes, StandardCharsets.UTF_8));
			} catch (final FileNotFoundException e) {
				// Nothing saved under this name yet: an empty cache, so the service still takes
				// the name as loaded and saves to it later
				map = new AudioCacheMap();
			} catch (final IOException | JSONException | IllegalArgumentException e) {
				// IllegalArgumentException: a name with a path separator, or an unknown state
				map = null;
			}
		}
		final Intent reply = new Intent(PREFIX + (map != null ? "AudioCacheLoader.broadcast.LOADED" : "AudioCacheLoader.broadcast.ERROR"));
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.setPackage(this.getPackageName());
		reply.putExtra(PREFIX + "extra.FILENAME", filename);
		if (map != null) {
			reply.putExtra(PREFIX + "extra.AUDIO_CACHE", map);
		}
		this.sendBroadcast(reply);
	}
}
