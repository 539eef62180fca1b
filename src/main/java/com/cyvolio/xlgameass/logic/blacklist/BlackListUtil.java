/*
 * Runs a fixed list of device rules and reports whether any of them flags the current device. The
 * constructor fills the list once, and lookUp stops at the first rule that returns true. An
 * exception thrown by a rule reaches the caller of lookUp.
 */
package com.cyvolio.xlgameass.logic.blacklist;

import java.util.ArrayList;
import java.util.List;

public class BlackListUtil {

	private List<RuleBase> mBlackList = new ArrayList<RuleBase>();

	public BlackListUtil() {
		mBlackList.clear();
		mBlackList.add(new RuleImeiGoogle());
		mBlackList.add(new RuleModelGoogle());
		mBlackList.add(new RuleModelKaopuAssistant());
	}

	public boolean lookUp() {
		boolean isForbidden = false;
		for (int i = 0; i < mBlackList.size(); i++) {
			RuleBase rb = mBlackList.get(i);
			if(rb.isForbidden()) {
				isForbidden = true;
				break;
			}
		}
		
		return isForbidden;
	}
}
