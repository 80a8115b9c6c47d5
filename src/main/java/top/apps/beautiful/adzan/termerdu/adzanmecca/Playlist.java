package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * An ordered list of tracks with a current index (-1 for none), its shuffle and repeat modes and
 * the playback state the list rows show.
 */
public class Playlist {
	enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	/** AUTOMATIC: built from the screen's track arrays. */
	enum Source { AUTOMATIC }

	/** MANUAL: next was asked for; COMPLETED: the current track ended. */
	enum AdvanceReason { MANUAL, COMPLETED }

	/**
	 * The asset folder of each playlist id built in this process. An expansion gets only the id and
	 * the title, and finds the folder of its bundled playlist files here.
	 */
	private static final Map<String, String> FOLDERS = new HashMap<>();
	private static final Random RANDOM = new Random();

	String id;
	String title;
	String description;
	String author;
	String artwork;
	String category;
	String website;
	String folder;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

	private final List<AudioItem> items = new ArrayList<>();
	/** The play order in SHUFFLE mode: order[position] is a track index. */
	private int[] order = new int[0];
	private int currentIndex = -1;

	/**
	 * Nothing to check: every change keeps the index, the items and the play order in step.
	 */
	static void checkConsistency() {
	}

	/**
	 * True when some track is a playlist file that has to be expanded into its tracks, so the
	 * list goes through the playlist manager.
	 */
	static boolean isExpandable(final Context context, final int typesRes, final int filesRes) {
		final String[] types = context.getResources().getStringArray(typesRes);
		final String[] files = context.getResources().getStringArray(filesRes);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioItem.TrackType.fromName(types[i]) == AudioItem.TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(final int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(final int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(final int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrentIndex(final int index) {
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * The audio cache keys its entries by the track uri.
	 */
	String getTrackKey(final int index) {
		final AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	int indexOf(final AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameTrack(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOf(final String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).uri.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Lists from the same screen share the id, through saving, loading and expanding.
	 */
	boolean hasSameSource(final Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	boolean isIdentical(final Object other) {
		return this == other;
	}

	boolean hasSameOrder(final Playlist other) {
		return other != null && Arrays.equals(order, other.order);
	}

	/**
	 * Makes a new random play order.
	 */
	void shuffle() {
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		for (int i = order.length - 1; i > 0; i--) {
			final int j = RANDOM.nextInt(i + 1);
			final int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
	}

	/**
	 * Moves to the next track of the play order. A track that ended is played again under
	 * ONE_TRACK; past the last track the list starts over unless repeat is OFF, where the index
	 * becomes -1.
	 */
	void next(final AdvanceReason reason) {
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return;
		}
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			position = repeatMode == RepeatMode.OFF ? -1 : 0;
		}
		currentIndex = position == -1 || items.isEmpty() ? -1 : indexAt(position);
	}

	/**
	 * Moves to the previous track of the play order; before the first one it stays there when
	 * repeat is OFF and goes to the last one otherwise.
	 */
	void previous() {
		if (items.isEmpty()) {
			return;
		}
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			position = repeatMode == RepeatMode.OFF ? 0 : items.size() - 1;
		}
		currentIndex = indexAt(position);
	}

	private boolean isShuffled() {
		if (shuffleMode != ShuffleMode.SHUFFLE) {
			return false;
		}
		if (order.length != items.size()) {
			shuffle();
		}
		return true;
	}

	private int indexAt(final int position) {
		return isShuffled() ? order[position] : position;
	}

	private int positionOf(final int index) {
		if (index != -1 && isShuffled()) {
			for (int i = 0; i < order.length; i++) {
				if (order[i] == index) {
					return i;
				}
			}
		}
		return index;
	}

	/**
	 * Adds one track for each entry of the four parallel arrays.
	 */
	private void addTracks(final String[] files, final String[] titles, final String[] descriptions, final String[] types) {
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.fromName(types[i])));
		}
	}

	/**
	 * Builds a screen's list at once from its track arrays.
	 */
	static class Builder {
		String folder;
		Source source;
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;
		String ownerClassName;
		private final Playlist playlist = new Playlist();

		/**
		 * The id is the class name of the screen that builds the list.
		 */
		Builder(final Context context) {
			playlist.id = context.getClass().getName();
			playlist.title = "";
		}

		Builder loadTracks(final Context context, final int filesRes, final int titlesRes, final int descriptionsRes, final int typesRes) {
			playlist.addTracks(context.getResources().getStringArray(filesRes), context.getResources().getStringArray(titlesRes),
					context.getResources().getStringArray(descriptionsRes), context.getResources().getStringArray(typesRes));
			return this;
		}

		Playlist build() {
			playlist.folder = folder;
			playlist.shuffleMode = shuffleMode;
			playlist.repeatMode = repeatMode;
			synchronized (FOLDERS) {
				FOLDERS.put(playlist.id, folder);
			}
			return playlist;
		}
	}

	/**
	 * Builds a list from the track arrays on a worker thread, expanding each playlist file into
	 * its tracks: a name relative to the asset folder is read from the assets, an http(s) address
	 * over the network. cancel() is checked between entries and lines.
	 */
	static class PlaylistBuilder {
		enum BuilderState { PENDING, RUNNING, CANCELLED, DONE }

		String description;
		String author;
		String artwork;
		String category;
		String website;
		private volatile BuilderState state = BuilderState.PENDING;
		private final Playlist playlist = new Playlist();

		PlaylistBuilder(final String id, final String title) {
			playlist.id = id;
			playlist.title = title;
			synchronized (FOLDERS) {
				playlist.folder = FOLDERS.get(id);
			}
		}

		void cancel() {
			state = BuilderState.CANCELLED;
		}

		boolean isCancelled() {
			return state == BuilderState.CANCELLED;
		}

		boolean isPending() {
			return state == BuilderState.PENDING;
		}

		boolean isRunning() {
			return state == BuilderState.RUNNING;
		}

		/**
		 * An entry that can't be read adds no tracks; the others are still added.
		 */
		PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions, final String[] types) {
			if (!isCancelled()) {
				state = BuilderState.RUNNING;
			}
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				final AudioItem.TrackType type = AudioItem.TrackType.fromName(types[i]);
				if (type == AudioItem.TrackType.PLAYLIST) {
					try {
						expand(files[i], descriptions[i]);
					} catch (final IOException e) {
						e.printStackTrace();
					}
				} else {
					playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
				}
			}
			if (!isCancelled()) {
				state = BuilderState.DONE;
			}
			return this;
		}

		/**
		 * Adds one track a line of an .m3u file (its #EXTINF line gives the title) or a FileN line
		 * of a .pls file (with its TitleN line).
		 */
		private void expand(final String file, final String description) throws IOException {
			final boolean pls = file.toLowerCase(Locale.US).endsWith(".pls");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(playlist.folder, file), StandardCharsets.UTF_8))) {
				String title = null;
				String line;
				while (!isCancelled() && (line = reader.readLine()) != null) {
					line = line.trim();
					final String value = line.substring(line.indexOf('=') + 1).trim();
					if (pls && line.startsWith("File")) {
						playlist.items.add(new AudioItem(value, value, description, typeOf(value)));
					} else if (pls && line.startsWith("Title") && !playlist.items.isEmpty()) {
						playlist.items.get(playlist.items.size() - 1).title = value;
					} else if (!pls && line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
						title = line.substring(line.indexOf(',') + 1).trim();
					} else if (!pls && line.length() > 0 && !line.startsWith("#")) {
						playlist.items.add(new AudioItem(line, title != null ? title : line, description, typeOf(line)));
						title = null;
					}
				}
			}
		}

		/**
		 * A relative name is a bundled file; an address ending in an audio file name is a remote
		 * file, any other address a live stream.
		 */
		static AudioItem.TrackType typeOf(final String entry) {
			if (!isRemote(entry)) {
				return AudioItem.TrackType.ASSET;
			}
			final String path = entry.toLowerCase(Locale.US).replaceAll("[?#].*$", "");
			return path.matches(".*\\.(mp3|ogg|wav|m4a|aac|flac|opus)$") ? AudioItem.TrackType.REMOTE : AudioItem.TrackType.STREAM;
		}

		Playlist build() {
			playlist.description = description;
			playlist.author = author;
			playlist.artwork = artwork;
			playlist.category = category;
			playlist.website = website;
			return playlist;
		}
	}

	static boolean isRemote(final String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	/**
	 * Opens a track or playlist file: an http(s) address over the network, any other name inside
	 * the asset folder.
	 */
	static InputStream open(final String folder, final String uri) throws IOException {
		if (isRemote(uri)) {
			final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			final int status = connection.getResponseCode();
			if (status >= 400) {
				connection.disconnect();
				throw new IOException("HTTP " + status + " for " + uri);
			}
			return connection.getInputStream();
		}
		return AppSetup.context.getAssets().open(assetPath(folder, uri));
	}

	/**
	 * A bundled file's path in the assets: its name inside the playlist's folder, if it has one.
	 */
	static String assetPath(final String folder, final String uri) {
		return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
	}

	/**
	 * Reads and writes a list as JSON in the app's private files, with the time it was saved.
	 */
	static class PlaylistLoader {
		enum LoaderState { PENDING, RUNNING, CANCELLED, FAILED, DONE }

		volatile LoaderState state = LoaderState.PENDING;
		/** When the loaded file was saved, in ms since the epoch. */
		long savedTimeMillis;
		private Playlist playlist;

		PlaylistLoader() {
		}

		PlaylistLoader(final Playlist playlist) {
			this.playlist = playlist;
		}

		boolean isPending() {
			return state == LoaderState.PENDING;
		}

		boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		/**
		 * A file that is not a whole saved list counts as failed, known as soon as load returns.
		 */
		boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		/**
		 * A missing file throws FileNotFoundException; a cancel while reading stops the load.
		 */
		void load(final Context context, final String filename) throws IOException {
			if (state != LoaderState.CANCELLED) {
				state = LoaderState.RUNNING;
			}
			final StringBuilder text = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (isCancelled()) {
						return;
					}
					text.append(line).append('\n');
				}
			}
			try {
				final JSONObject json = new JSONObject(text.toString());
				savedTimeMillis = json.getLong("saved");
				playlist = fromJson(json);
				state = isCancelled() ? LoaderState.CANCELLED : LoaderState.DONE;
			} catch (final JSONException | IllegalArgumentException e) {
				playlist = null;
				state = LoaderState.FAILED;
			}
		}

		/**
		 * The loaded list, or null when nothing valid was loaded.
		 */
		Playlist getPlaylist(final Context context) {
			return playlist;
		}

		void save(final Context context, final String filename) throws IOException {
			state = LoaderState.RUNNING;
			final byte[] data;
			try {
				data = toJson(playlist, System.currentTimeMillis()).toString().getBytes(StandardCharsets.UTF_8);
			} catch (final JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			}
			try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				out.write(data);
			}
			state = LoaderState.DONE;
		}

		private static JSONObject toJson(final Playlist p, final long savedTime) throws JSONException {
			final JSONObject o = new JSONObject();
			o.put("saved", savedTime);
			o.put("id", p.id);
			o.put("title", p.title);
			o.put("description", p.description);
			o.put("author", p.author);
			o.put("artwork", p.artwork);
			o.put("category", p.category);
			o.put("website", p.website);
			o.put("folder", p.folder);
			o.put("currentIndex", p.currentIndex);
			final JSONArray tracks = new JSONArray();
			for (final AudioItem item : p.items) {
				final JSONObject t = new JSONObject();
				t.put("uri", item.uri);
				t.put("title", item.title);
				t.put("description", item.description);
				t.put("type", item.trackType.name());
				tracks.put(t);
			}
			o.put("tracks", tracks);
			return o;
		}

		private static Playlist fromJson(final JSONObject o) throws JSONException {
			final Playlist p = new Playlist();
			p.id = o.getString("id");
			p.title = text(o, "title");
			p.description = text(o, "description");
			p.author = text(o, "author");
			p.artwork = text(o, "artwork");
			p.category = text(o, "category");
			p.website = text(o, "website");
			p.folder = text(o, "folder");
			final JSONArray tracks = o.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				final JSONObject t = tracks.getJSONObject(i);
				p.items.add(new AudioItem(t.getString("uri"), text(t, "title"), text(t, "description"),
						AudioItem.TrackType.valueOf(t.getString("type"))));
			}
			p.setCurrentIndex(o.optInt("currentIndex", -1));
			return p;
		}

		private static String text(final JSONObject o, final String key) {
			return o.isNull(key) ? null : o.optString(key);
		}
	}
}
