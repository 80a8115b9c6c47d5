package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote track from its http(s) address.
 */
final class RemoteTrackInfoTask extends TrackInfoTask<String, AudioItem> {
	private final Listener listener;

	RemoteTrackInfoTask(final Listener listener) {
		this.listener = listener;
	}

	@Override
	protected AudioItem doInBackground(final String... urls) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The one-argument form takes only file paths; this one also takes a URL.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return (TrackInfoTask.readTags(retriever));
		} catch (final RuntimeException e) {
			// An unreachable or unreadable file ends as a failed lookup, not a crash.
			return (null);
		} finally {
			TrackInfoTask.release(retriever);
		}
	}

	@Override
	protected void onPostExecute(final AudioItem tags) {
		TrackInfoTask.report(this.listener, tags);
	}
}
