/*
 * Fetches the list of extended game tasks and returns a Bundle with errCode, errmsg and task_info.
 * With errcode "0", every task_info entry becomes an ExtendedTask. With any other code, task_info
 * is an empty list, so callers can always read it when the Bundle is non-null. A missing field in
 * any task discards the whole result.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.ExtendedTask;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏扩展任务请求
 * 
 */
public class ReqExtendedTask extends RequestBase {
	public static final String TAG = "ReqExtendedTask";

	public ReqExtendedTask(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}

	@Override
	protected String getUrl(Bundle bundle) {
		String url = "";
		url = HttpSetting.URL_QUERY_EXTENDED_TASK();
		return url;
	}

	@Override
	protected Object parasePacket(JSONObject jsonContent, String rsp) {
		super.parasePacket(jsonContent, rsp);
		Bundle bd = null;

		if (jsonContent == null) {
			return null;
		} else {
			bd = new Bundle();
			try {

				String errorCode = jsonContent.getString("errcode");
				String errmsg = jsonContent.getString("errmsg");

				// A non-numeric errcode makes Integer.valueOf throw, and the whole result becomes
				// null.
				bd.putInt("errCode", Integer.valueOf(errorCode));
				bd.putString("errmsg", errmsg);

				if (errorCode.equals("0")) {
					ArrayList<ExtendedTask> extendedTaskArray = new ArrayList<ExtendedTask>();
					JSONObject jobj = null;
					ExtendedTask task = null;

					JSONArray taskInfo = jsonContent.getJSONArray("task_info");

					for (int i = 0; i < taskInfo.length(); i++) {
						jobj = taskInfo.getJSONObject(i);

						task = new ExtendedTask();
						// All nine fields are required. getInt and getString throw if a field is
						// missing or cannot be coerced to the needed type.
						task.setID(jobj.getInt("id"));
						task.setGamename(jobj.getString("name"));
						task.setIcon(jobj.getString("icon"));
						task.setType(jobj.getInt("type"));
						task.setDownload(jobj.getString("download"));
						task.setDesc(jobj.getString("desc"));
						task.setCoin(jobj.getInt("coin"));
						task.setStatus(jobj.getInt("status"));
						task.setPkg(jobj.getString("pkg"));

						extendedTaskArray.add(task);
						Log.i(TAG, "id=" + task.getID() + ", name="
								+ task.getGamename());
					}

					Log.i(TAG, "ReqExtendedTaskextended task size="
							+ extendedTaskArray.size());
					bd.putSerializable("task_info", extendedTaskArray);
				} else {
					bd.putSerializable("task_info",
							new ArrayList<ExtendedTask>());
				}
			} catch (Exception e) {
				Log.i(TAG, "ReqExtendedTask error");
				e.printStackTrace();
				// Null stands for both a null reply and any parse failure, so callers cannot tell
				// the two apart.
				bd = null;
			}
		}
		return bd;
	}
}
