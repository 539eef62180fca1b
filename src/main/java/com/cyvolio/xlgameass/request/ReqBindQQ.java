/*
 * Sends an encrypted POST that binds a QQ number to the current account and decrypts the reply.
 * The body is a JSON object of uid U, peer id P, version V, session S and the QQ number Q, run
 * through JNIUtil.encryptstringJNI. The response text is run through JNIUtil.decodestringJNI and
 * parsed as JSON.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.JNIUtil;
import com.cyvolio.xlgameass.utils.Utils;

import org.json.JSONObject;

public class ReqBindQQ extends RequestBase {

    private static final String TAG = "ReqBindQQ";

    private String mQQ;

    public ReqBindQQ(String QQ, OnRequestResponse onRsp) {
        // Always a POST; the Bundle starts empty and getUrl does not read it.
        super(true, new Bundle(), onRsp);
        mQQ = QQ;
    }

    @Override
    protected String getUrl(Bundle bundle) {
        String url = "";
        url = HttpSetting.URL_BIND_QQ();
        return url;
    }

    @Override
    protected String getPostEntityString() {
        String postString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("U", String.valueOf(ConfigUtil.getUid()));
            jsonObject.put("P", MemberUtil.getPeerId());
            jsonObject.put("V", String.valueOf(Utils.getVersionCode()));
            jsonObject.put("S", ConfigUtil.getSessionId());
            jsonObject.put("Q", mQQ);
            // If building or encrypting the JSON throws, the empty string is returned as the body.
            postString = JNIUtil.encryptstringJNI(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postString;
    }

    @Override
    protected Object parasePacket(JSONObject jsonContent, String rsp) {
        // An empty reply returns the jsonContent passed in, unchanged. A reply that fails to
        // decode or parse gives null.
        if(!TextUtils.isEmpty(rsp)){
        	try {
				JSONObject result = new JSONObject(JNIUtil.decodestringJNI(rsp));
				jsonContent = result;
			} catch (Exception e) {
				jsonContent = null;
				e.printStackTrace();
			}
        }
        return jsonContent;
    }

}
