/*
 * Strategy entry with id, title, picture, abstract, url and js strings, all "" after construction.
 * It has getters but no setters, and getPurl returns the picture field.
 */
package com.cyvolio.xlgameass.model;

public class StryDetail {
    private String id;
    private String title;
    private String pic;
    private String abst;
    private String url;
    private String js;
    
    public StryDetail() {
        this.id       = "";
        this.title    = "";
        this.pic = "";
        this.abst = "";
        this.url      = "";
        this.js       = "";
    }
    
    public String getAbstract() {
        return abst;
    } // end of getAbstract.
    
    public String getUrl() {
        return url;
    } // end of getUrl.
    
    public String getJs() {
        return js;
    } // end of getJs.
    
    public String getTitle() {
        return title;
    } // end of getTitle.
    
    public String getPurl() {
        return pic;
    } // end of getPurl.
    
    public String getID() {
        return id;
    } // end of getID.
    
    /**
     * Leaves out url and js, and labels the picture field purl.
     */
    @Override
    public String toString() {
        return "StryDetail [id=" + id 
            + ", title=" + title 
            + ", purl=" + pic 
            + ", abstat=" + abst + "]";
    }
}
