/* greenDAO entity mapped to table HOT_GAME, written in the form greenDAO 1.3.7 generates. */
package com.cyvolio.xlgameass.core.db.green;

/**
 * Entity mapped to table HOT_GAME.
 */
public class HotGame {

	/**
	 * Null until the row is inserted; HotGameDao then sets it to the row id SQLite chose.
	 */
	private Long id;
	private String vcode;
	private String iurl;
	private String gurl;
	private String time;
	/**
	 * The one numeric value besides id, stored in an INTEGER column; null when that column is
	 * NULL.
	 */
	private Long size;
	private String pkg;
	private String name;
	private String vname;
	private String curl;

	public HotGame() {
	}

	/**
	 * Parameters follow columns 0 to 9 of HOT_GAME, the order HotGameDao.readEntity passes them
	 * in; swapping two String arguments still compiles but fills the wrong fields.
	 */
	public HotGame(Long id, String vcode, String iurl, String gurl, String time, Long size, String pkg, String name, String vname, String curl) {
		this.id = id;
		this.vcode = vcode;
		this.iurl = iurl;
		this.gurl = gurl;
		this.time = time;
		this.size = size;
		this.pkg = pkg;
		this.name = name;
		this.vname = vname;
		this.curl = curl;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getGurl() {
		return gurl;
	}

	public void setGurl(String gurl) {
		this.gurl = gurl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns null, not 0, when no size was stored; unboxing it into a long would then throw.
	 */
	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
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

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

}
