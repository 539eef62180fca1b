/*
 * Callback the floating service uses to hand a package name onward.
 */
package com.cyvolio.xlgameass.floating;

public interface FloatingListener {
	void onAcc(String apk);
}
