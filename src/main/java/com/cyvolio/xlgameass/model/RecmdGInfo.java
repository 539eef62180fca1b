/*
 * Serializable public-field record for a recommended game. The constructor sets each string to ""
 * and both lists to empty ArrayLists, so a fresh instance holds no nulls.
 */
package com.cyvolio.xlgameass.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecmdGInfo implements Serializable{
	
	/**
	 * Key string equal to this class's fully qualified name.
	 */
	public static final String BUNDEL_NAME = "com.cyvolio.xlgameass.model.RecmdGInfo";
	
    public List<String> curl;     // http地址列表
    
    public List<String> images;  // 图片列表
    
    public String iurl;
    
    public String pkg;
    
    public String name;
    
    public String pic;
    
    public String gurl;  // 下载链接
    
    public String vname;
    
    public String vcode;
    
    public String size;
    
    public String time;
    
    public String content;
    
    public RecmdGInfo() {
    	this.curl = new ArrayList<String>();
    	this.images = new ArrayList<String>();
    	this.iurl = "";
    	this.pkg = "";
    	this.name = "";
    	this.pic = "";
    	this.gurl = "";
    	this.vname = "";
    	this.vcode = "";
    	this.size = "";
    	this.time = "";
    	this.content = "";
    } // end of constructor.
    
}
