/*
 * Stand-in for the ViewPagerIndicator library's IconPagerAdapter, in the form this app calls it:
 * the adapter can give each tab its own view (onGetCustomView) and refresh it (onRefreshView).
 */
package com.viewpagerindicator;

import android.view.View;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();

	/** Called for each tab view that implements TabPageIndicatorViewImpl when the tabs are built. */
	void onRefreshView(TabPageIndicator.TabPageIndicatorViewImpl view, int index);

	/** Tab index's view, or null for the default tab. */
	View onGetCustomView(int index);
}
