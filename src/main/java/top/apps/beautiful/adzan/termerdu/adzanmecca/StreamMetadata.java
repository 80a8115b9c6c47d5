package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;

/**
 * One reading of a SHOUTcast v1 server's status line (/7.html). A serverStatus of 0 means the
 * source is offline.
 */
final class StreamMetadata {
	/**
	 * Compared by identity in Audio190441.showTrackInfo, so it must stay one object.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata("");

	int currentListeners;
	int serverStatus;
	int peakListeners;
	int maxListeners;
	int uniqueListeners;
	int bitrate;
	private final String songTitle;

	StreamMetadata(final String songTitle) {
		this.songTitle = songTitle;
	}

	/**
	 * The "no metadata" reading.
	 */
	static StreamMetadata empty() {
		return (StreamMetadata.EMPTY);
	}

	/**
	 * Never null: the caller tests the title's length.
	 */
	String getSongTitle() {
		return (this.songTitle != null ? this.songTitle : "");
	}

	/**
	 * The server lines of the track info: status, listeners, peak, max and bitrate.
	 */
	String getStatusText(final Context context) {
		String lineSeparator = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		// A serverStatus of 0 is shown as offline; any other value is shown as online.
		sb.append(serverStatus != 0 ? context.getString(R.string.metadata_status_online) : context.getString(R.string.metadata_status_offline));
		sb.append(lineSeparator);
		sb.append(context.getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners));
		sb.append(lineSeparator);
		sb.append(context.getString(R.string.metadata_peak_listeners, peakListeners));
		sb.append(lineSeparator);
		sb.append(context.getString(R.string.metadata_max_listeners, maxListeners));
		sb.append(lineSeparator);
		sb.append(context.getString(R.string.metadata_bitrate, bitrate));
		return sb.toString();
	}
}
