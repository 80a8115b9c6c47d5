package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then reports on the main thread, where the callback may
 * change the cache and send broadcasts.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	interface DeleteCallback {
		/** True when every path given is gone. */
		void onResult(boolean deleted);
	}

	private final DeleteCallback callback;

	DeleteFileTask(final DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		boolean deleted = paths.length > 0;
		for (final String path : paths) {
			// A file that vanished meanwhile counts as deleted
			final File file = path != null ? new File(path) : null;
			deleted &= file != null && (file.delete() || !file.exists());
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(final Boolean deleted) {
		if (this.callback != null) {
			this.callback.onResult(deleted);
		}
	}
}
