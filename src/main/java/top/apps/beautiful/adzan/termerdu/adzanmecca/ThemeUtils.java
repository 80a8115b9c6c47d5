package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

final class ThemeUtils {
	private ThemeUtils() {
	}

	/**
	 * The colour a theme attribute holds, or 0 when the theme lacks it.
	 */
	static int getColorFromAttr(final Context context, final int attr) {
		final TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
	}

	/**
	 * The resource a theme attribute points at, or 0 when the theme lacks it.
	 */
	static int getResourceIdFromAttr(final Context context, final int attr) {
		final TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	/**
	 * The android:textColor of a style, or null when it has none.
	 */
	static ColorStateList getThemeTextColors(final Context context, final int styleRes) {
		final TypedArray a = context.obtainStyledAttributes(styleRes, new int[] { android.R.attr.textColor });
		final ColorStateList colors = a.getColorStateList(0);
		a.recycle();
		return colors;
	}

	static int getTextColor(final ColorStateList colors) {
		return colors != null ? colors.getDefaultColor() : Color.BLACK;
	}

	/**
	 * The colour for the disabled state, or the fallback when there is none.
	 */
	static int getDisabledTextColor(final ColorStateList colors, final int fallback) {
		return colors != null ? colors.getColorForState(new int[] { -android.R.attr.state_enabled }, fallback) : fallback;
	}
}
