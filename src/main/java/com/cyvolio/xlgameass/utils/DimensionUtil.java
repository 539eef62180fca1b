/*
 * Reads the current display metrics and system dimension resources to convert dp to pixels and to
 * report the screen and status bar sizes in pixels.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions.
 */
public class DimensionUtil {

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dip * density + 0.5f);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the resource is not found, its id is 0 and the height reported is 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
