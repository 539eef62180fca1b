/*
 * Serializable description of one app entry: id, label, icon, intent text, package name, and game,
 * selected and delete markers. Fields are read and written only through the getters and setters.
 */
package com.cyvolio.xlgameass.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String appLabel;

	private Drawable appIcon;

	/**
	 * Starts as the literal text "intent" until set.
	 */
	private String intent = "intent";

	private boolean isGame = false;

	private boolean isSelect = false;

	/**
	 * Stored as text rather than a boolean and starts as "false".
	 */
	private String isDelete = "false";

	private String pkgName;

	/**
	 * Keeps the defaults: id 0, intent "intent", both flags false, isDelete "false", and label,
	 * icon and package null.
	 */
	public AppInfo() {
	}

	/**
	 * Arguments come in a different order from the fields, and isDelete comes last after pkgName,
	 * so check positions when calling.
	 */
	public AppInfo(Drawable appIcon, String appLabel, int id, String intent, boolean isGame, boolean isSelect,
			String pkgName, String isDelete) {
		super();
		this.appIcon = appIcon;
		this.appLabel = appLabel;
		this.id = id;
		this.intent = intent;
		this.isGame = isGame;
		this.isSelect = isSelect;
		this.pkgName = pkgName;
		this.isDelete = isDelete;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public int getId() {
		return id;
	}

	public String getIntent() {
		return intent;
	}

	public String getPkgName() {
		return pkgName;
	}

	public boolean isGame() {
		return isGame;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public void setGame(boolean isGame) {
		this.isGame = isGame;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
