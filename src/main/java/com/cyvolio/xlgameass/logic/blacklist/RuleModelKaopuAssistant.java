/*
 * Flags the device when the model fully matches an entry. Matching is case-sensitive, so "lan-12"
 * and "lan7" match but "LAN7" does not.
 */
package com.cyvolio.xlgameass.logic.blacklist;

import com.cyvolio.xlgameass.utils.DeviceUtil;

public class RuleModelKaopuAssistant extends RuleBase {

	private static final String[] MODEL_BLACK_LIST = new String[]{
		"tiantian",
		"lan-[0-9]*$",
		"lan[0-9]*$"
	};

	@Override
	public boolean isForbidden() {
		String model = DeviceUtil.getModel();
		boolean forbidden = matches(MODEL_BLACK_LIST, model);
		return forbidden; 
	}

}
