package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import top.apps.beautiful.adzan.termerdu.adzanmecca.CacheItem.CacheState;

/**
 * The audio cache entries, by track URI. Synchronized, because the cache service changes it on the
 * main thread while the saver writes it out on its worker thread (and the playlist screen's sync
 * task reads it on another).
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	/** Shared and never used as a live store (AudioCacheService replaces it). */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in) {
			final AudioCacheMap map = new AudioCacheMap();
			for (int i = in.readInt(); i > 0; --i) {
				final CacheItem item = new CacheItem();
				final String uri = in.readString();
				item.path = in.readString();
				item.position = in.readInt();
				item.state = CacheState.valueOf(in.readString());
				item.cached = in.readInt() != 0;
				map.items.put(uri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};

	/** A fixed table, so the answer is the same on every platform version. */
	private static final String[][] MIME_TYPES = {
			{ "mp3", "audio/mpeg" }, { "m4a", "audio/mp4" }, { "aac", "audio/aac" }, { "ogg", "audio/ogg" },
			{ "oga", "audio/ogg" }, { "opus", "audio/ogg" }, { "wav", "audio/wav" }, { "flac", "audio/flac" },
			{ "3gp", "audio/3gpp" }, { "amr", "audio/amr" }, { "mid", "audio/midi" }, { "mp4", "audio/mp4" } };

	private final HashMap<String, CacheItem> items = new HashMap<>();
	/** Not parcelled or saved: whoever holds the map sets it again. */
	private volatile CacheListener listener;

	public AudioCacheMap() {
	}

	@Override
	public String getDirectory() {
		return CachePrefs.getCacheDirectory();
	}

	/**
	 * Returns a copy, so a caller on another thread reads one consistent entry and cannot change
	 * the map behind its lock.
	 */
	@Override
	public synchronized CacheItem getItem(final String uri) {
		final CacheItem item = this.items.get(uri);
		return item != null ? item.copy() : CacheItem.empty();
	}

	@Override
	public synchronized void update(final String uri, final int position) {
		final CacheItem item = this.entry(uri);
		if (item != null) {
			item.position = position;
		}
	}

	@Override
	public void update(final String uri, final int position, final CacheState state) {
		this.update(uri, position);
		this.setState(uri, state);
	}

	@Override
	public synchronized void setPath(final String uri, final String path) {
		final CacheItem item = this.entry(uri);
		if (item != null) {
			item.path = path != null ? path : "";
		}
	}

	/**
	 * The listener is called outside the lock, so it may call back into the map from any thread.
	 * Setting the state an entry already has tells nobody.
	 */
	@Override
	public void setState(final String uri, final CacheState state) {
		boolean changed = false;
		synchronized (this) {
			final CacheItem item = this.entry(uri);
			if (item != null && state != null && item.state != state) {
				item.state = state;
				changed = true;
			}
		}
		final CacheListener listener = this.listener;
		if (changed && listener != null) {
			listener.onStateChanged(uri, state);
		}
	}

	@Override
	public synchronized void setDownloaded(final String uri, final boolean downloaded) {
		final CacheItem item = this.entry(uri);
		if (item != null) {
			item.cached = downloaded;
		}
	}

	@Override
	public void setListener(final CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean contains(final String uri) {
		return this.items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(final String uri) {
		final CacheItem item = this.items.get(uri);
		return item != null && item.cached;
	}

	@Override
	public synchronized CacheState getState(final String uri) {
		final CacheItem item = this.items.get(uri);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public synchronized String getFilePath(final String uri) {
		final CacheItem item = this.items.get(uri);
		return item != null ? item.path : "";
	}

	/**
	 * From the extension of the cached file, or of the URI before a path is set; "" for an
	 * unknown extension.
	 */
	@Override
	public String getMimeType(final String uri) {
		final String path = this.getFilePath(uri);
		return mimeTypeOf(path.length() > 0 ? path : uri);
	}

	/**
	 * The audio MIME type of a file name's extension, or "" for an unknown one.
	 */
	static String mimeTypeOf(final String name) {
		final String extension = extensionOf(name);
		for (final String[] pair : MIME_TYPES) {
			if (pair[0].equals(extension)) {
				return pair[1];
			}
		}
		return "";
	}

	/**
	 * The SHA-1 of the URI keeps names unique and free of characters a file system refuses; the
	 * URI's extension is kept so the file's type can still be told from its name.
	 */
	@Override
	public String buildFilePath(final String uri) {
		final String directory = this.getDirectory();
		if (uri == null || directory.length() == 0) {
			return "";
		}
		final StringBuilder name = new StringBuilder();
		try {
			for (final byte b : MessageDigest.getInstance("SHA-1").digest(uri.getBytes(StandardCharsets.UTF_8))) {
				name.append(String.format(Locale.US, "%02x", b));
			}
		} catch (final NoSuchAlgorithmException e) {
			// Every Java platform has SHA-1; the hash code is a fallback that cannot be reached
			name.append(Integer.toHexString(uri.hashCode()));
		}
		final String extension = extensionOf(uri);
		if (extension.length() > 0) {
			name.append('.').append(extension);
		}
		return new File(directory, name.toString()).getPath();
	}

	/** The entry for the URI, made when missing; null for a null URI. Call with the lock held. */
	private CacheItem entry(final String uri) {
		if (uri == null) {
			return null;
		}
		CacheItem item = this.items.get(uri);
		if (item == null) {
			item = new CacheItem();
			this.items.put(uri, item);
		}
		return item;
	}

	/** The lower-case extension of the last path segment (query and fragment ignored), or "". */
	private static String extensionOf(final String name) {
		final String segment = name != null ? Uri.parse(name).getLastPathSegment() : null;
		if (segment == null) {
			return "";
		}
		final int dot = segment.lastIndexOf('.');
		final String extension = dot >= 0 ? segment.substring(dot + 1).toLowerCase(Locale.US) : "";
		// Anything longer, or with other characters, is taken for part of the name
		return extension.matches("[a-z0-9]{1,5}") ? extension : "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Plain strings and ints, so reading needs no class loader. */
	@Override
	public synchronized void writeToParcel(final Parcel out, final int flags) {
		out.writeInt(this.items.size());
		for (final Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeInt(item.position);
			out.writeString(item.state.name());
			out.writeInt(item.cached ? 1 : 0);
		}
	}

	/**
	 * The saved form, read back by fromJson:
	 * {"version":1,"items":[{"uri":…,"path":…,"position":…,"state":"DOWNLOADED","cached":true}]}
	 */
	synchronized String toJson() throws JSONException {
		final JSONArray array = new JSONArray();
		for (final Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			final CacheItem item = entry.getValue();
			array.put(new JSONObject()
					.put("uri", entry.getKey())
					.put("path", item.path)
					.put("position", item.position)
					.put("state", item.state.name())
					.put("cached", item.cached));
		}
		return new JSONObject().put("version", 1).put("items", array).toString();
	}

	/**
	 * Throws JSONException for text that is not a saved map, and IllegalArgumentException for an
	 * unknown state name.
	 */
	static AudioCacheMap fromJson(final String json) throws JSONException {
		final AudioCacheMap map = new AudioCacheMap();
		final JSONArray array = new JSONObject(json).getJSONArray("items");
		for (int i = 0; i < array.length(); ++i) {
			final JSONObject object = array.getJSONObject(i);
			final CacheItem item = new CacheItem();
			item.path = object.optString("path", "");
			item.position = object.optInt("position", 0);
			item.state = CacheState.valueOf(object.optString("state", CacheState.NONE.name()));
			item.cached = object.optBoolean("cached", false);
			map.items.put(object.getString("uri"), item);
		}
		return map;
	}
}
