/*
 * Mutable holder for an icon Drawable, a package, a name, a version code and an added flag.
 */
package com.cyvolio.xlgameass.model;

import android.graphics.drawable.Drawable;

public class AppGameInfo {
	
	public Drawable draw = null;
	public String pkg = "";
	public String name = "";
	public String verCode = "";
	public boolean bIsAdd = false;
	
	/**
	 * Prints only pkg, name and bIsAdd; the icon and version code are left out.
	 */
	@Override
	public String toString() {
		return "GameDetail [pkg=" + pkg + ", name=" + name + ", bIsAdd="
				+ bIsAdd + "]";
	}
}
