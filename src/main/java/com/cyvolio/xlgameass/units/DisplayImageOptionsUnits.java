package com.cyvolio.xlgameass.units;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image loader display options.
 */
public class DisplayImageOptionsUnits {

	private static DisplayImageOptionsUnits sIns;

	public static synchronized DisplayImageOptionsUnits getIns() {
		if (sIns == null) {
			sIns = new DisplayImageOptionsUnits();
		}
		return sIns;
	}

	/**
	 * Options that cache in memory and on disk and show defaultResId while loading, for an empty
	 * address and on failure; 0 shows no picture then.
	 */
	public DisplayImageOptions displayImageOptions(int defaultResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
