/*
 * Flags the device when the identifier read through DeviceUtil equals one fixed literal. A null
 * identifier is never flagged.
 */
package com.cyvolio.xlgameass.logic.blacklist;

import android.content.Context;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.DeviceUtil;

public class RuleImeiGoogle extends RuleBase {
	
	@Override
	public boolean isForbidden() {
		boolean forbidden = false;
		Context ctx = AssApplication.getInstance();
		String imeiString = DeviceUtil.getIMEI(ctx);
		if(imeiString != null) {
			if(imeiString.equals("000000000000000")) {
				forbidden = true;
			}
		}
		
		return forbidden;
	}
}
