/*
 * Serializable record of one extended task: id, icon, game name, type, download URL, description,
 * coin reward, status and package. The id and type default to -1, the coin and status to 0, and
 * the strings to "", so an unfilled instance can be recognized by its id. Some accessor names
 * differ from the field names: setGamename and getGamename cover game_name, and setDownload and
 * getDownload cover download_url.
 */
package com.cyvolio.xlgameass.logic;

import java.io.Serializable;

/*
 * 类说明：延伸任务
 */
public class ExtendedTask implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized tasks readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7725971582213417664L;

	private int id = -1;
	private String icon = "";
	private String game_name = "";
	private int type = -1;
	private String download_url = "";
	private String desc = "";
	private int coin = 0;
	private int status = 0;
	private String pkg = "";
	
	public ExtendedTask(){
	}
	
	public ExtendedTask(int id, String icon, String game_name, int type, String download_url,
			String desc, int coin, int status, String pkg){
		this.id = id;
		this.icon = icon;
		this.game_name = game_name;
		this.type = type;
		this.download_url = download_url;
		this.desc = desc;
		this.coin = coin;
		this.status = status;
		this.pkg = pkg;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}
	
	public void setGamename(String game_name) {
		this.game_name = game_name;
	}

	public String getGamename() {
		return game_name;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	public void setDownload(String download_url){
		this.download_url = download_url;
	}
	
	public String getDownload(){
		return download_url;
	}
	
	public void setDesc(String desc){
		this.desc = desc;
	}
	
	public String getDesc(){
		return desc;
	}
	
	public void setCoin(int coin){
		this.coin = coin;
	}
	
	public int getCoin(){
		return coin;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return status;
	}
	
	public String getPkg(){
		return pkg;
	}
	
	public void setPkg(String pkg){
		this.pkg = pkg;
	}
}
