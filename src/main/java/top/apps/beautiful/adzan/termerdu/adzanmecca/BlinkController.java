package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between startBlinking and stopBlinking.
 */
final class BlinkController {
	private static final long INTERVAL_MILLIS = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean blinking;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	BlinkController(final Runnable task) {
		this.task = task;
	}

	/**
	 * A second call while blinking does not schedule the task twice.
	 */
	void startBlinking() {
		if (!blinking) {
			blinking = true;
			handler.postDelayed(tick, INTERVAL_MILLIS);
		}
	}

	void stopBlinking() {
		blinking = false;
		handler.removeCallbacks(tick);
	}
}
