package com.cyvolio.xlgameass.model;

/**
 * The reply of the phone number and uid binding: ccc, the key that allows the login.
 */
public class PhonenoUIDBindResponse {
	private String ccc = "";

	public String getCcc() {
		return ccc;
	}
}
