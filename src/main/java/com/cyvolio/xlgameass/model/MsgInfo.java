/*
 * Serializable message entry whose natural order puts read messages before unread ones and orders
 * unread messages by their date strings.
 */
package com.cyvolio.xlgameass.model;

import java.io.Serializable;

public class MsgInfo implements Serializable, Comparable<MsgInfo>{
	
	public static final String BUNDEL_NAME = "com.cyvolio.xlgameass.model.MsgInfo";

	public String title = "";

	public String date = "";

	public String source = "";

	public String content = "";
		
	public String id = "0";
	
	public String url = "";
	
	public boolean bIsRead = false;
	
	public boolean isNew = true;

	@Override
	public String toString() {
		return "GameDetail [title=" + title + ", date=" + date + ", source="
				+ source + ", content=" + content + ", id=" + id
				+ ", url=" + url + ", bIsRead=" + bIsRead + "]";
	}

	/**
	 * Two read messages compare as equal whatever their dates. Two unread ones use
	 * String.compareTo on date, so they are ordered by character, not by parsed date.
	 */
	@Override
	public int compareTo(MsgInfo another) {
		if(bIsRead){
			return another.bIsRead ? 0 : -1;
		}
		if(another.bIsRead){
			return 1;
		}
		return date.compareTo(another.date);
	}
}
