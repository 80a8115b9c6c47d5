package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.graphics.Color;

final class ColorNamer {
	private ColorNamer() {
	}

	/**
	 * The theme's primary colour.
	 */
	static int getDefaultColor(final Context context) {
		return ThemeUtils.getColorFromAttr(context, R.attr.colorPrimary);
	}

	/**
	 * The nearest plain name of R.array.color_names: black, grey and white for greys, else the
	 * hue (red, orange, yellow, green, cyan, blue, purple, pink).
	 */
	static String getColorName(final Context context, final int color) {
		final String[] names = context.getResources().getStringArray(R.array.color_names);
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		if (hsv[2] < 0.2f) {
			return names[0];
		}
		if (hsv[1] < 0.15f) {
			return hsv[2] < 0.8f ? names[1] : names[2];
		}
		final float[] hueLimits = { 15f, 45f, 70f, 160f, 200f, 260f, 290f, 345f };
		for (int i = 0; i < hueLimits.length; i++) {
			if (hsv[0] < hueLimits[i]) {
				return names[3 + i];
			}
		}
		return names[3];
	}
}
