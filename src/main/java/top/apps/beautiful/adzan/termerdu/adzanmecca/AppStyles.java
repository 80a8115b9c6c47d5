package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Attribute sets of the app's own layouts.
 */
final class AppStyles {
	private AppStyles() {
	}

	static final class Styleable {
		/** animationDuration. */
		static final int[] SlidingPanel = R.styleable.SlidingPanel;

		private Styleable() {
		}
	}
}
