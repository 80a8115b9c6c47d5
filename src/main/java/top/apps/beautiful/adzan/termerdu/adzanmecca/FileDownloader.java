package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one file per intent (no action): FROM_URI to TO_PATH, reporting through DOWNLOADING,
 * DOWNLOADED, CANCELLED and ERROR broadcasts that carry FROM_URI as it was given. The CANCEL action
 * stops the running download of its FROM_URI.
 */
public class FileDownloader extends IntentService {
	private static final String PREFIX = "top.apps.beautiful.adzan.termerdu.adzanmecca.";
	private static final String EXTRA = PREFIX + "extra.";
	private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
	private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";

	/**
	 * Volatile because onStartCommand, on the main thread, cancels the download that
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile String currentUri;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// A CANCEL is handled in onStartCommand; here it only passes through the queue
		if (intent.getAction() != null) {
			return;
		}
		final String from = intent.getStringExtra(EXTRA + "FROM_URI");
		final String to = intent.getStringExtra(EXTRA + "TO_PATH");
		final boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
		final File target = new File(to);
		// Files only reach TO_PATH complete (see below), so one already there is the download
		if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
			this.broadcastDownloaded(from, to, autoplay);
			return;
		}
		this.cancelled = false;
		this.currentUri = from;
		final File part = new File(to + ".part");
		URLConnection connection = null;
		try {
			connection = new URL(from).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null && accept.length() > 0) {
				connection.setRequestProperty("Accept", accept);
			}
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				// Besides errors, a redirect not followed (e.g. from http to https) is no file
				final int status = ((HttpURLConnection) connection).getResponseCode();
				if (status < 200 || status >= 300) {
					this.broadcastError(from, "HTTP " + status + " for " + from);
					return;
				}
			}
			// A server often answers a missing file with an HTML page, which must not be cached
			// as the track
			final String mimeType = mimeTypeOf(connection.getContentType());
			final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			if (unacceptable != null) {
				for (final String type : unacceptable) {
					if (type != null && type.equalsIgnoreCase(mimeType)) {
						this.broadcastError(from, "Unacceptable content type " + mimeType + " for " + from);
						return;
					}
				}
			}
			final Intent downloading = this.broadcast("DOWNLOADING", from);
			downloading.putExtra(EXTRA + "TO_PATH", to);
			this.sendBroadcast(downloading);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				final byte[] buffer = new byte[8192];
				int n;
				while (!this.cancelled && (n = in.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
				}
			}
			if (this.cancelled) {
				part.delete();
				this.sendBroadcast(this.broadcast("CANCELLED", from));
				return;
			}
			// Written apart and moved when complete, so TO_PATH never holds part of a file
			if (!part.renameTo(target)) {
				throw new IOException("Unable to move the download to " + to);
			}
			this.broadcastDownloaded(from, to, autoplay);
		} catch (final IOException e) {
			part.delete();
			if (this.cancelled) {
				this.sendBroadcast(this.broadcast("CANCELLED", from));
			} else {
				this.broadcastError(from, e.toString());
			}
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
			this.currentUri = null;
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL reaches the download already
	 * running on the worker. A CANCEL for any other URI is ignored.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
			if (uri != null && uri.equals(this.currentUri)) {
				// Checked by the copy loop in onHandleIntent() after each read, so it takes effect
				// when the next bytes arrive (or at the read timeout)
				this.cancelled = true;
			}
		}
		// Still queued, so the service stops only after its last intent
		return super.onStartCommand(intent, flags, startId);
	}

	/** "text/html; charset=utf-8" gives "text/html"; null gives "". */
	private static String mimeTypeOf(final String contentType) {
		if (contentType == null) {
			return "";
		}
		final int semicolon = contentType.indexOf(';');
		return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.US);
	}

	/** Kept inside this app: the receivers are in it, and the paths are nobody else's business. */
	private Intent broadcast(final String name, final String from) {
		final Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(this.getPackageName());
		intent.putExtra(EXTRA + "FROM_URI", from);
		return intent;
	}

	private void broadcastDownloaded(final String from, final String to, final boolean autoplay) {
		final Intent intent = this.broadcast("DOWNLOADED", from);
		intent.putExtra(EXTRA + "TO_PATH", to);
		intent.putExtra(EXTRA + "AUTOPLAY", autoplay);
		this.sendBroadcast(intent);
	}

	private void broadcastError(final String from, final String message) {
		final Intent intent = this.broadcast("ERROR", from);
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		this.sendBroadcast(intent);
	}
}
