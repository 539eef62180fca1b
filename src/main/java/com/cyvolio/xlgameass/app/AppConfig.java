package com.cyvolio.xlgameass.app;

/**
 * Build-wide switches.
 */
public class AppConfig {
	/** A release build: debug logging stays off unless the user turns it on. */
	private static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}
}
