/*
 * Wraps the Umeng PushAgent for the application context through a lazily created singleton.
 * handleMessageInApplication installs a click handler that opens AssMainActivity on the page named
 * in the push extras. registerInActivity enables push and logs the device registration id.
 */
package com.cyvolio.xlgameass.core.manager;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.activity.AssMainActivity;
import com.cyvolio.xlgameass.model.PushType;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.Map;

/**
 * app支持推送
 */
public class UmengPushManage {
    private UmengPushManage() {

    }

    public final static String EXTR_PUSH_SCROOL_PAGE = "EXTR_PUSH_SCROOL_PAGE";
    private static UmengPushManage instance;
    private static final String TAG = "UmengPushManage";

    public static UmengPushManage getInstance() {
        if (instance == null) {
            instance = new UmengPushManage();
        }
        return instance;
    }

    /**
     * 处理通知栏点击事件
     */
    public void handleMessageInApplication() {
        PushAgent mPushAgent = PushAgent.getInstance(AssApplication.getInstance());
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // Only pushes whose extras contain START_PAGE_NAME open the app. Other custom
                // actions are ignored.
                if (uMessage != null && uMessage.extra != null
                        && uMessage.extra.containsKey(PushType.START_PAGE_NAME)) {
                    Intent intent = new Intent(context, AssMainActivity.class);
                    // The callback's context need not be an Activity, and starting an activity
                    // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(PushType.START_PAGE_NAME,
                            uMessage.extra.get(PushType.START_PAGE_NAME));
                    context.startActivity(intent);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * 启用推送并输出设备令牌
     */
    public void registerInActivity() {
        PushAgent mPushAgent = PushAgent.getInstance(AssApplication.getInstance());
        mPushAgent.enable();
        // The registration id is logged only when the agent reports push as enabled after the
        // enable call.
        if (mPushAgent.isEnabled()) {
            Log.d(TAG, "设备令牌=" + UmengRegistrar.getRegistrationId(AssApplication.getInstance()));
        }
    }

    /**
     * Returns early on a null or empty extras map. Otherwise it logs when mk_msg_type is "1", then
     * cancels the previous toast and shows a new one.
     */
    private void handleActMsg(UMessage uMessage) {
        if (uMessage != null) {
            Map<String, String> map = uMessage.extra;
            if (map == null || map.size() == 0) {
                return;
            }
            if ("1".equals(map.get("mk_msg_type"))) {
                Log.e(TAG, "收到活动推送");
            }

            SmartToast.cancelLastToast();
            ToastFactory.makeText(AssApplication.getInstance(), "handleActMsg",
                    0, 1).show();
        }
    }

}
