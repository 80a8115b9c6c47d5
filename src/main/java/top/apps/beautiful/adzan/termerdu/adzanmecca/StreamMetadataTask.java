package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a stream server's SHOUTcast v1 status page and reads its status line. It tells its
 * listener exactly once unless it is cancelled, so the progress dialog always closes.
 */
final class StreamMetadataTask extends TrackInfoTask<String, StreamMetadata> {
	interface Listener {
		void onMetadataRetrieved(StreamMetadata metadata);

		/**
		 * The page that could not be used, or null when none came back.
		 */
		void onMetadataFailed(String html);
	}

	/**
	 * The same news with the reason: -1 and -3 carry the page that came back, any other code
	 * (no page) carries null.
	 */
	interface LoadListener {
		void onError(String html, int errorCode);

		void onLoaded(StreamMetadata metadata);
	}

	/** A page came back but holds no status line. */
	private static final int ERROR_NOT_STATUS_PAGE = -1;
	/** The server could not be reached or read; there is no page. */
	private static final int ERROR_IO = -2;
	/** The server answered with an HTTP error and this page. */
	private static final int ERROR_HTTP = -3;
	/** A server that sends its audio in place of the page would never end, so reading stops here. */
	private static final int MAX_PAGE_CHARS = 16384;
	/**
	 * The status line is the body's text: currentListeners,serverStatus,peakListeners,
	 * maxListeners,uniqueListeners,bitrate,songTitle.
	 */
	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)(?:</body>|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final LoadListener listener;
	/** Set by the worker; AsyncTask makes them visible to onPostExecute. */
	private String html;
	private int errorCode;

	StreamMetadataTask(final Listener listener) {
		this(new LoadListener() {
			@Override
			public void onError(final String html, final int errorCode) {
				listener.onMetadataFailed(html);
			}

			@Override
			public void onLoaded(final StreamMetadata metadata) {
				listener.onMetadataRetrieved(metadata);
			}
		});
	}

	StreamMetadataTask(final LoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(final String... streamUris) {
		HttpURLConnection connection = null;
		try {
			final URL stream = new URL(streamUris[0]);
			// The status page is served on the stream's own host and port.
			connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Without a browser's agent a SHOUTcast server answers with the audio, not the page.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			final int status = connection.getResponseCode();
			if (status >= 400) {
				this.html = this.read(connection.getErrorStream());
				this.errorCode = StreamMetadataTask.ERROR_HTTP;
				return (null);
			}
			this.html = this.read(connection.getInputStream());
			final StreamMetadata metadata = StreamMetadataTask.parse(this.html);
			if (metadata == null) {
				this.errorCode = StreamMetadataTask.ERROR_NOT_STATUS_PAGE;
			}
			return (metadata);
		} catch (final IOException e) {
			this.html = null;
			this.errorCode = StreamMetadataTask.ERROR_IO;
			return (null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(final StreamMetadata metadata) {
		if (metadata != null) {
			this.listener.onLoaded(metadata);
		} else {
			this.listener.onError(this.html, this.errorCode);
		}
	}

	/**
	 * An error answer may come without a body, which reads as "".
	 */
	private String read(final InputStream in) throws IOException {
		final StringBuilder page = new StringBuilder();
		if (in != null) {
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				final char[] buffer = new char[4096];
				int count;
				while (page.length() < StreamMetadataTask.MAX_PAGE_CHARS && !this.isCancelled() && (count = reader.read(buffer)) != -1) {
					page.append(buffer, 0, count);
				}
			}
		}
		return (page.toString());
	}

	/**
	 * Null when the page holds no status line. The title may itself hold commas, so the line is
	 * split into seven fields at most.
	 */
	@SuppressWarnings("deprecation")
	private static StreamMetadata parse(final String page) {
		final Matcher body = StreamMetadataTask.BODY.matcher(page);
		if (!body.find()) {
			return (null);
		}
		final String[] fields = body.group(1).trim().split(",", 7);
		if (fields.length < 7) {
			return (null);
		}
		try {
			// The server writes the title as HTML, e.g. "&amp;" for "&". The one-argument
			// fromHtml is the one API 21 has.
			final StreamMetadata metadata = new StreamMetadata(Html.fromHtml(fields[6]).toString().trim());
			metadata.currentListeners = Integer.parseInt(fields[0].trim());
			metadata.serverStatus = Integer.parseInt(fields[1].trim());
			metadata.peakListeners = Integer.parseInt(fields[2].trim());
			metadata.maxListeners = Integer.parseInt(fields[3].trim());
			metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
			metadata.bitrate = Integer.parseInt(fields[5].trim());
			return (metadata);
		} catch (final NumberFormatException e) {
			return (null);
		}
	}
}
