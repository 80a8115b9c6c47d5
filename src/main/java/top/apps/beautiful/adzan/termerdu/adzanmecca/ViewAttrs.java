package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * Attribute sets of the app's own views.
 */
final class ViewAttrs {
	private ViewAttrs() {
	}

	static final class Styleable {
		/** adjust, limitingAncestor, limitWidthRatio, limitHeightRatio, in that order. */
		static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

		private Styleable() {
		}
	}
}
