/* greenDAO entity mapped to table MY_GAME, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

/**
 * Entity mapped to table MY_GAME.
 */
public class MyGame {

	/**
	 * Null until inserted; MyGameDao binds no id for null, so SQLite assigns one, and
	 * updateKeyAfterInsert stores it here.
	 */
	private Long id;
	/**
	 * Every field from here through curl is a String in a nullable TEXT column, including size and
	 * time, which are stored as text rather than numbers.
	 */
	private String pkg;
	private String name;
	private String gurl;
	private String iurl;
	private String vname;
	private String vcode;
	private String size;
	private String time;
	private String gift;
	private String strategy;
	private String curl;
	/**
	 * The only primitive field and the table's only NOT NULL column; an unset value is stored as
	 * 0.
	 */
	private int isrecommend;

	/**
	 * Leaves the id and every String null and isrecommend 0.
	 */
	public MyGame() {
	}

	/**
	 * Parameter order is the column order 0 to 12 of MyGameDao.Properties, which
	 * MyGameDao.readEntity relies on when it passes cursor values positionally.
	 */
	public MyGame(Long id, String pkg, String name, String gurl, String iurl, String vname, String vcode, String size, String time, String gift, String strategy, String curl, int isrecommend) {
		this.id = id;
		this.pkg = pkg;
		this.name = name;
		this.gurl = gurl;
		this.iurl = iurl;
		this.vname = vname;
		this.vcode = vcode;
		this.size = size;
		this.time = time;
		this.gift = gift;
		this.strategy = strategy;
		this.curl = curl;
		this.isrecommend = isrecommend;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public int getIsrecommend() {
		return isrecommend;
	}

	public void setIsrecommend(int isrecommend) {
		this.isrecommend = isrecommend;
	}

}
