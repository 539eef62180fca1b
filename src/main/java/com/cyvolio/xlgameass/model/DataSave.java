/*
 * Keeps a process-wide message list and saves or restores each message's read flag as one text
 * record under the key "msgreadstate" through Utils. SetMsgReadState replaces the shared list and
 * writes "id:1;" or "id:0;" for each message. GetMsgReadState parses that record back onto a list
 * the caller passes in.
 */
package com.cyvolio.xlgameass.model;

import android.content.Context;

import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataSave {
	
	private static String TAG = "DataSave";
	
	/**
	 * Shared by all callers with no locking. SetMsgReadState and setMsglist replace the reference
	 * rather than copy the list.
	 */
	private static List<MsgInfo> msgList=new ArrayList<MsgInfo>();
	public static void setMsglist(List<MsgInfo> msglist) {
		msgList = msglist;
	}
	public static List<MsgInfo> getMsglist() {
		return msgList;
	}
	
	/**
	 * For each saved "id:flag" pair, every message with an equal id is marked not new, and marked
	 * read when the flag is "1". A "0" leaves bIsRead as it was. For example, "7:1;9:0;" marks id
	 * 7 read and id 9 only not new. Any exception, including one from a null message id, is
	 * printed, and the list is returned as processed so far.
	 */
	public static List<MsgInfo> GetMsgReadState(
			Context context,
			List<MsgInfo> m_MsgInfos)
	{
		try {
			
			String msgReadState = 
					(String)Utils.loadDiskObject(context, "msgreadstate");
			
			if (msgReadState != null) {
				
				String[] tmp1 = msgReadState.split(";");
				
				if (tmp1 != null && tmp1.length > 0) {
					
					for (int i = 0; i < tmp1.length; i++) {
						
						String[] tmp2 = tmp1[i].split(":");
						
						// Entries without a value are skipped; "7:" splits to just "7".
						if (tmp2 != null && tmp2.length > 1) {
							
							for (int j = 0; j < m_MsgInfos.size(); j++) {
								
								MsgInfo info = m_MsgInfos.get(j);
								
								if (info.id.equals(tmp2[0])) {
									
									Log.i(TAG, 
											"id same is" + tmp2[0] + ", " +
										"read is " + tmp2[1]);
									
									info.isNew = false;
									
									if (tmp2[1] != null && tmp2[1].equals("1")) {
										info.bIsRead = true;
									}
									
									m_MsgInfos.set(j, info);
									
								}
								
							}
						}
						
					}
					
				}
				else {
					Log.i(TAG, "msgreadstate is null");
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return m_MsgInfos;
		
	}
	
	public static void SetMsgReadState(
			Context context,
			List<MsgInfo> m_MsgInfos)
	{
		
		msgList = m_MsgInfos;
		
		String msgReadState = "";
		
		// Ids must not contain ':' or ';', because GetMsgReadState splits on them. Two messages,
		// id 3 read and id 5 unread, give "3:1;5:0;", and an empty list saves an empty string.
		for (int i = 0; i < m_MsgInfos.size(); i++) {
			MsgInfo info = m_MsgInfos.get(i);
			
			
			msgReadState += info.id;
			msgReadState += ":";
			
			if (info.bIsRead) {
				msgReadState += "1";
			}
			else {
				msgReadState += "0";
			}
			
			msgReadState += ";";
		}
		
		Log.i(TAG, "msgReadState is " + msgReadState);
		
		Utils.saveDiskObject(context, "msgreadstate", msgReadState);
	}
	
	
}
