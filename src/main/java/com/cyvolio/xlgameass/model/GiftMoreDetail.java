package com.cyvolio.xlgameass.model;

/**
 * Every field starts as an empty string, so a getter returns null only after its setter was given
 * null.
 */
public class GiftMoreDetail {
    private String       pkg = "";
    private String       name = "";
    private String       gurl = "";
    private String       iurl = "";
    private String       vname = "";
    private String       vcode = "";
    private String       size = "";
    private String       time = "";
    private String       strategy = "";
    private String       gift = "";
    
    /**
     * Returns the strategy field. Neither strategy nor gift has a setter in this class, so both
     * stay empty unless assigned some other way.
     */
    public String getStry() {
        return strategy;
    }
    
    public String getGift() {
    	return gift;
    }
    
    public void setPkg(String pkg) {
        this.pkg = pkg;
    } // end of setPkg.
    
    public String getPkg() {  
        return pkg;
    } // end of getPkg.

    public void setName(String name) {
        this.name = name;
    } // end of setName.
    
    public String getName() {
        return name;
    } // end of getName.
    
    /**
     * Writes the same field that getGurl reads.
     */
    public void setGame_url(String gurl) {
        this.gurl = gurl;
    } // end of setGame_url.

    public String getGurl() {
        return gurl;
    } // end of getGurl.
    
    public void setIurl(String iurl) {
        this.iurl = iurl;
    } // end of setIurl.

    public String getIurl() {
        return iurl;
    } // end of getIurl.
    
    public void setVname(String vname) {
        this.vname = vname;
    } // end of setVname.

    public String getVname() {
        return vname;
    } // end of getVname.
    
    public void setVcode(String vcode) {
        this.vcode = vcode;
    } // end of setVcode.

    public String getVcode() {	
        return vcode;
    } // end of getVcode.
    
    public void setSize(String size) {
        this.size = size;
    } // end of setSize.

    public String getSize() {
        return size;
    }// end of getSize.
    
    public void setTime(String time) {
        this.time = time;
    }// end of setTime.

    public String getTime() {
        return time;
    } // end of getTime.

    @Override
    public String toString() {
        return "GameDetail [pkg=" + pkg + ", name=" + name + ", gurl=" + gurl
                + ", iurl=" + iurl + ", vname=" + vname + ", vcode=" + vcode
                + ", size=" + size + ", time=" + time + ", gift=" + gift + ", strategy=" + strategy + "]";
    }
}
