package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.widget.Toast;

final class Audio190467$19 implements Runnable {
	final Audio190467 owner;
	Audio190467$19(final Audio190467 owner) {
		super();
		this.owner = owner;
	}
	@Override
	public final void run() {
		// Dismisses dialog 3, then reports the failure with a long toast.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
