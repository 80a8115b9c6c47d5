package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An {@link ImageView} that scales itself up or down (maintaining Aspect Ratio) to match the width 
 * or height (or both) of the space it is given, optionally limited by some ancestor view higher up.
 * It does not crop the image to maintain the aspect ratio.
 */
public class AspectRatioImageView extends ImageView {
	private final boolean adjustWidth;
	private final boolean adjustHeight;
	private final int parentId;
	private final double widthRatio;
	private final double heightRatio;

	/**
	 * Instantiates a new aspect ratio image view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public AspectRatioImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new aspect ratio image view.
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray arr = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.AspectRatioImageView, defStyle, 0);
		// Attribute 0 is a bit mask: 1 fits width, 2 fits height, 3 both. The default 0 keeps
		// plain ImageView measuring.
		this.adjustWidth = ((arr.getInt(0, 0) & 1) == 1);
		this.adjustHeight = ((arr.getInt(0, 0) & 2) == 2);
		// An id of View.NO_ID, or both ratios at 1.0, turns off the ancestor limit in onMeasure.
		this.parentId = arr.getResourceId(1, View.NO_ID);
		this.widthRatio = arr.getFloat(2, 1.0f);
		this.heightRatio = arr.getFloat(3, 1.0f);
		arr.recycle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int vPadding = this.getPaddingTop() + this.getPaddingBottom();
		final int hPadding = this.getPaddingLeft() + this.getPaddingRight();
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - vPadding;
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - hPadding;

		// Only look for an ancestor limit if an ancestor id is set and at least one of the ratios is not 1.0
		if (this.parentId != View.NO_ID && (this.widthRatio != 1.0 || this.heightRatio != 1.0)) {
			// Find the ancestor view we want to look at the size of
			for (View v = (View) this.getParent(); v != null; v = (View) v.getParent()) {
				if (v.getId() == this.parentId) {
					// We found the view so let's see whether we can use it.
					final ViewGroup.LayoutParams lp = v.getLayoutParams();
					if (lp != null) {
						// A fixed layout size wins; MATCH_PARENT or WRAP_CONTENT fall back to the
						// last measured size, which is 0 before measuring. E.g. 1000 px wide,
						// ratio 0.5, 20 px padding gives 480.
						final double maxLocalWidth = (lp.width > 0 ? (lp.width * this.widthRatio - hPadding) : (v
								.getMeasuredWidth() * this.widthRatio - hPadding));
						final double maxLocalHeight = (lp.height > 0 ? (lp.height * this.heightRatio - vPadding) : (v
								.getMeasuredHeight() * this.heightRatio - vPadding));
						// Use the smaller of ours or the ancestor-based limit
						maxHeight = (maxLocalHeight > 0.0 && maxHeight > maxLocalHeight ? maxLocalHeight : maxHeight);
						maxWidth = (maxLocalWidth > 0.0 && maxWidth > maxLocalWidth ? maxLocalWidth : maxWidth);
					}
					// Stops at the nearest ancestor with the id, even when its layout params are
					// null.
					break;
				}
			}
		}

		final Drawable d = this.getDrawable();
		if (d != null) {
			if (AspectRatioImageView.this.adjustWidth && AspectRatioImageView.this.adjustHeight) {
				// Bounds is based on both width and height
				final double nativeWidth = d.getIntrinsicWidth();
				final double nativeHeight = d.getIntrinsicHeight();
				// Drawables without an intrinsic size report -1 and get default measuring. E.g.
				// 400x300 available and a 200x100 image give factors 2 and 3; 2 is used, giving
				// 400x200 plus padding. Adding 0.5 rounds to nearest.
				if (nativeWidth > 0.0 && nativeHeight > 0.0) {
					// Use the smaller scaling factor so the image fits in both directions
					final double factor = Math.min(Math.abs(maxWidth / nativeWidth), Math.abs(maxHeight / nativeHeight));
					// Padding was taken off maxWidth and maxHeight so add it back
					super.onMeasure(MeasureSpec.makeMeasureSpec((int) (factor * nativeWidth + 0.5) + hPadding, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec((int) (factor * nativeHeight + 0.5) + vPadding, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (AspectRatioImageView.this.adjustWidth) {
				// Height is derived from the available width
				final double nativeWidth = d.getIntrinsicWidth();
				if (nativeWidth > 0.0) {
					// The width spec passes unchanged; height becomes EXACTLY maxWidth × intrinsic
					// height / intrinsic width. E.g. 300 and a 400x200 image give 150 plus
					// vertical padding.
					super.onMeasure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec((int) (maxWidth * d.getIntrinsicHeight() / nativeWidth + 0.5) + vPadding, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (AspectRatioImageView.this.adjustHeight) {
				// Width is derived from the available height
				final double nativeHeight = d.getIntrinsicHeight();
				if (nativeHeight > 0.0) {
					// Mirrors the width case: maxHeight 150 and a 400x200 image give a width of
					// 300 plus horizontal padding.
					super.onMeasure(MeasureSpec.makeMeasureSpec((int) (maxHeight * d.getIntrinsicWidth() / nativeHeight + 0.5) + hPadding, MeasureSpec.EXACTLY),
							heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				// Do the regular default
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
