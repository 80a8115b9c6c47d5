package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports that track info could not be retrieved.
 */
final class Audio190441$19 implements Runnable {
	final Audio190441 owner;

	Audio190441$19(final Audio190441 param1) {
		this.owner = param1;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed and a long toast is shown; no track info dialog follows.
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
