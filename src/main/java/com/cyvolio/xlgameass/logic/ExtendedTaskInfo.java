/*
 * Keeps a static, process-wide map from package name to extended task id, which lasts until
 * clearAll. reportGameTaskInfo looks up the id for a package. Only when an id was registered
 * through addExtendedTask does it send a ReqReportExtendedTask with the user id, peer id, task id
 * and event type. The response is only logged.
 */
package com.cyvolio.xlgameass.logic;

import android.os.Bundle;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.request.ReqReportExtendedTask;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class ExtendedTaskInfo {
	private static final String TAG = "ExtendedTaskInfo";
	
	private static Map<String, String>	mTaskInfo = new HashMap<String, String>();  // pkg->taskid
	
	public static void addExtendedTask(String pkg, int taskID) {
		// The id is stored as a decimal string, and adding a package again replaces its earlier
		// id.
		mTaskInfo.put(pkg, ""+taskID);
	}
	
	public static int getExtendedTaskID(String pkg) {
		String ID = mTaskInfo.get(pkg);
		if (ID!=null) {
			return Integer.parseInt(ID);
		}
		// -1 means no task is registered, so a task registered with id -1 is also treated as
		// unregistered by reportGameTaskInfo.
		return -1;
	}
	
	public static void clearAll() {
		mTaskInfo.clear();
	}
	
	/*
	 * 上报延伸任务的事件，仅对已登记任务ID的包生效
	 */
	public static void reportGameTaskInfo(final String pkg, final int type) {
		final int taskID = ExtendedTaskInfo.getExtendedTaskID(pkg);
		Log.i(TAG,"reportGameTaskInfo, pkg="+pkg+", taskID="+taskID);
		if (taskID!=-1) {
			Bundle bd = new Bundle();
			bd.putInt("U", ConfigUtil.getUid());
			bd.putString("P", MemberUtil.getPeerId());
			bd.putInt("ID", taskID);
			bd.putInt("T", type);
			ReqReportExtendedTask req = new ReqReportExtendedTask(false, bd, new RequestBase.OnRequestResponse() {
				@Override
				public void onResponse(Object result, int errorCode,
						String description) {
					// The result is read as a Bundle only when the request reports errorCode 0;
					// any other outcome is silently ignored.
					if (errorCode==0) {
						Bundle bd = (Bundle)result;
						final int errcode = bd.getInt("errCode");
						final String errmsg = bd.getString("errmsg");
						Log.i(TAG,"reportGameTaskInfo resp, errcode="+errcode+", errmsg="+errmsg);
					}
				}
			});
			req.request();
		}
	}
}
