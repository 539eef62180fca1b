/*
 * Base for the device rules. Each subclass decides isForbidden, and the shared helper tests a
 * value against a list of regular expressions.
 */
package com.cyvolio.xlgameass.logic.blacklist;

import android.text.TextUtils;

public abstract class RuleBase {

	public abstract boolean isForbidden();

	
	/**
	 * Each pattern must match the whole input, as String.matches requires. A null list, or a null
	 * or empty input, throws IllegalArgumentException.
	 */
	protected static boolean matches(String[] blackList, String input) {
		boolean match = false;
		
		if(blackList == null || TextUtils.isEmpty(input)) {
			throw new IllegalArgumentException("RuleBase param error!");
		}
		
		for (int i = 0; i < blackList.length; i++) {
			String black = blackList[i];
			if(input.matches(black)) {
				match = true;
				break;
			}
		}
		
		return match;
	}
	
}
