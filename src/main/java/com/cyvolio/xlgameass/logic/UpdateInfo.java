/*
 * Holds a type and a count as ints, set through the two-argument constructor or the setters and
 * read back through the getters.
 */
package com.cyvolio.xlgameass.logic;

public class UpdateInfo {

    private int type;
    private int cnt;

    public UpdateInfo () {
    }

    public UpdateInfo (int t, int cnt) {
        this.type = t;
        this.cnt = cnt;
    }

    public void setType (int type) {
        this.type = type;
    }

    public int getType () {
        return type;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }
}
