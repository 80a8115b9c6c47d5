package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread, then reports on the main thread, where the callback may
 * change the cache and send broadcasts.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	interface DeleteCallback {
		/** True when the file is gone. */
		void onResult(boolean deleted);
	}

	private final DeleteCallback callback;

	DeleteFileTask(final DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		// A file that vanished meanwhile counts as deleted
		final File file = new File(paths[0]);
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(final Boolean deleted) {
		if (this.callback != null) {
			this.callback.onResult(deleted);
		}
	}
}
