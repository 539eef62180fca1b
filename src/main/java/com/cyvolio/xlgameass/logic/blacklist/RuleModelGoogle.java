/*
 * Flags the device when its model string fully matches an entry, so "sdk" matches only "sdk" and
 * not "my_sdk".
 */
package com.cyvolio.xlgameass.logic.blacklist;

import com.cyvolio.xlgameass.utils.DeviceUtil;

public class RuleModelGoogle extends RuleBase {

	private static final String[] MODEL_BLACK_LIST = new String[]{
		"sdk",
		"google_sdk",
	};

	@Override
	public boolean isForbidden() {
		String model = DeviceUtil.getModel();
		boolean forbidden = matches(MODEL_BLACK_LIST, model);
		return forbidden; 
	}

}
