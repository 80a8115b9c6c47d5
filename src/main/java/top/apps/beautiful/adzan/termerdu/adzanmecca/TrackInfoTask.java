package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The common type of the track-info lookups, so that the activity can hold and cancel whichever
 * one runs. P is what a lookup reads, R what its worker hands to onPostExecute. A cancelled
 * lookup tells its listener nothing (AsyncTask then skips onPostExecute).
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
	/**
	 * Told once, on the main thread, when a tag lookup ends.
	 */
	interface Listener {
		void onTrackInfoRetrieved(AudioItem info);

		void onTrackInfoFailed();
	}

	/**
	 * Reads the tags from a retriever whose source is set. The lookups are given only the file,
	 * so the item holds only the tags; withTags joins them to the track.
	 */
	static AudioItem readTags(final MediaMetadataRetriever retriever) {
		final AudioItem tags = new AudioItem(null, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), null, null);
		tags.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		tags.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		tags.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		return (tags);
	}

	/**
	 * From API 29 on, release() declares IOException; there is nothing left to do about one.
	 */
	static void release(final MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null result is a file the retriever could not read.
	 */
	static void report(final Listener listener, final AudioItem tags) {
		if (tags != null) {
			listener.onTrackInfoRetrieved(tags);
		} else {
			listener.onTrackInfoFailed();
		}
	}

	/**
	 * A copy of the track with the tags' artist, album and year. Title and description stay the
	 * track's own, as on every other track-info path; the title tag only fills a missing title.
	 */
	static AudioItem withTags(final AudioItem item, final AudioItem tags) {
		final String title = item.title != null && item.title.length() > 0 ? item.title : tags.title;
		final AudioItem merged = new AudioItem(item.uri, title, item.description, item.trackType);
		merged.artist = tags.artist;
		merged.album = tags.album;
		merged.year = tags.year;
		return (merged);
	}
}
