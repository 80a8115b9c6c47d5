package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports that track info could not be retrieved.
 */
final class Audio190441_ReportTrackInfoFailure implements Runnable {
	final Audio190441 owner;

	Audio190441_ReportTrackInfoFailure(final Audio190441 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The progress dialog is removed and a long toast is shown; no track info dialog follows.
		this.owner.removeDialog(Audio190441.GET_TRACK_INFORMATION_DIALOG);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
