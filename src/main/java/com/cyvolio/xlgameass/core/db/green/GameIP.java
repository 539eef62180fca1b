/* greenDAO entity mapped to table GAME_IP, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

/**
 * Entity mapped to table GAME_IP.
 */
public class GameIP {

	private Long id;
	private String game_name;
	private String ip;
	private String date;

	public GameIP() {
	}

	public GameIP(Long id, String game_name, String ip, String date) {
		this.id = id;
		this.game_name = game_name;
		this.ip = ip;
		this.date = date;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
