package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled track from the descriptor the activity opened.
 */
final class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor, AudioItem> {
	private final Listener listener;

	AssetTrackInfoTask(final Listener listener) {
		this.listener = listener;
	}

	@Override
	protected AudioItem doInBackground(final AssetFileDescriptor... files) {
		final AssetFileDescriptor file = files[0];
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return (TrackInfoTask.readTags(retriever));
		} catch (final RuntimeException e) {
			// A file the retriever cannot read ends as a failed lookup, not a crash.
			return (null);
		} finally {
			TrackInfoTask.release(retriever);
			// The activity hands the descriptor over and never closes it.
			try {
				file.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(final AudioItem tags) {
		TrackInfoTask.report(this.listener, tags);
	}
}
