/*
 * Claims a coin reward with a signed GET request and returns the server's errCode and errmsg. The
 * signed body holds the user, peer, reward type and version. The optional package, device fragment
 * and session id are appended after the signature.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.MD5Utils;
import com.cyvolio.xlgameass.utils.Utils;

import org.json.JSONObject;

public class ReqGetGoldCoin extends RequestBase {

	public static final String TAG = "ReqGetGoldCoin";

	/**
	 * Reward type codes, sent as T. TYPE_NUM is one more than the highest code and matches
	 * COINNUM's nine entries, so COINNUM can be indexed by a type code; index 0 matches no type.
	 */
	public static final int TYPE_1st_LOGIN = 1;
	public static final int TYPE_START_GAME = 2;
	public static final int TYPE_DOWNLOAD = 3;
	public static final int TYPE_1st_QUICK_ACC = 4;
	public static final int TYPE_QUICK_ACC = 5;
	public static final int TYPE_CHKIN = 6;
	public static final int TYPE_SHARE = 7;
	public static final int TYPE_DLNXG = 8;
	public static final int TYPE_NUM = 9;

	/**
	 * Indexed by type code: for example, COINNUM[TYPE_1st_LOGIN] is "5" and COINNUM[TYPE_SHARE] is
	 * "0.5".
	 */
	public static final String[] COINNUM = { "0", "5", "0.5", "1", "1", "1",
			"1", "0.5", "1" };

	public ReqGetGoldCoin(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}

	@Override
	protected String getUrl(Bundle bundle) {
			// Missing keys read as 0 for U and T and as null for P, which then appears as the text
			// "null" in the signed body.
			int userId = bundle.getInt("U");
			String peerId = bundle.getString("P");
			int type = bundle.getInt("T");
			String pkg = bundle.getString("G");
			String body = "U=" + userId + "&P=" + peerId + "&T=" + type + "&V="
					+ Utils.getVersionCode();
			// pkg, DEV and KID are added after the signature is computed, so S does not cover
			// them.
			String md5 = MD5Utils.getSign(body);
			String url = HttpSetting.URL_GET_GOLD_COIN() + "?" + body + "&S="
					+ md5;
			if (pkg != null && !pkg.isEmpty()) {
				url += "&pkg=" + pkg;
			}
			String sId = ConfigUtil.getSessionId();
			String devInfo = bundle.getString("DEV");
			// A separate KID is added only when the device fragment does not contain "&KID". With
			// no fragment, KID is added whenever a session id exists.
			if (!TextUtils.isEmpty(devInfo)) {
				url += "&" + devInfo;
				if (!TextUtils.isEmpty(sId) && !devInfo.contains("&KID")) {
					url += "&KID=" + sId;
				}
			} else if (!TextUtils.isEmpty(sId)) {
				url += "&KID=" + sId;
			}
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
					// A non-numeric errcode throws here, and the catch turns the result into null.
					bd.putInt("errCode", Integer.valueOf(errorCode));
					bd.putString("errmsg", errmsg);
				} catch (Exception e) {
					e.printStackTrace();
					bd = null;
				}
			}
			return bd;
	}
}
