/* Stand-in for the Umeng analytics SDK (see MobclickAgent): the online parameters' listener. */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
