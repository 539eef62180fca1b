package com.cyvolio.xlgameass.logic;

import java.io.Serializable;

/**
 * One key and value of the server's general config.
 */
public class ConfItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
