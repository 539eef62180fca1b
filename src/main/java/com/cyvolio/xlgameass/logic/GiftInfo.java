package com.cyvolio.xlgameass.logic;

/**
 * One gift in the claim records: its name, expiry date and key, and whether it has expired.
 */
public class GiftInfo {
	private String name;
	private String expire;
	private String key;
	private boolean isExpired;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
}
