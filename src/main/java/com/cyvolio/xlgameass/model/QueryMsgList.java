/*
 * Message list reply with an error code, error text and MsgInfo entries. The constructor sets code
 * 0, empty text and an empty list, so a new instance returns no nulls from its getters.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class QueryMsgList {
    public int               errcode;
    public String            errmsg;      // 错误信息
    
    public List<MsgInfo> message;

    public QueryMsgList() {
        this.message = new ArrayList<MsgInfo>();
        this.errcode = 0;
        this.errmsg = "";
    } // end of constructor.
    
    public int getErrcode() {
        return errcode;
    } // end of getErrcode.
    
    public String getErrmsg() {
        return errmsg;
    } // end of getErrmsg.
    
    public List<MsgInfo> getMsglist() {
        return message;
    } // end of getMsglist.
    
    @Override
    public String toString() {
        // Each message's toString is appended with no separator between entries.
        String result = "errcod = " + errcode + ", errmsg = " + errmsg + ", msglist[";
        MsgInfo tmp = null;
        for(int i = 0; i < message.size(); ++i) {
        	tmp = message.get(i);
        	result += tmp.toString();
        }
        result += "]";
        return result;
    }
} // end of el QueryMsgList.
