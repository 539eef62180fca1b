/*
 * Decides when to offer an app update by combining two asynchronous results. One is the pair of
 * online parameters "qiang_zhi_geng_xin" and "qiang_zhi_bu_geng_xin", which are read at launch and
 * refreshed by onDataReceived. The other is the update check result that
 * updateAfterCheckOnlineConfig stores in mUmengUpdateInfo. The expected order is
 * updateOnlineOnStart, then checkUpdateInActivity, which waits for the parameters or gives up
 * after 1.5 s. The current version name is matched against both parameter strings to block the
 * prompt or make it mandatory, and every prompt goes through showUpdateDialog.
 */
package com.cyvolio.xlgameass.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.activity.UpdateHelpDialogActivity;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpdateChecker implements UmengOnlineConfigureListener {

    private static final String TAG = "UpdateChecker";
    //在线参数strs
    private String mMustUpdateStrs;
    //在线参数strs
    private String mCannotUpdateStrs;
    //在线参数回调
    private AtomicBoolean mIsOnlineConfigCallback = new AtomicBoolean(false);
    //友盟检测返回的的结果
    private UmengUpdateInfo mUmengUpdateInfo;
    //信息显示Activity
    private WeakReference<Activity> mWeakReferenceActivity;
    //用户取消强制更新时的回调
    private MustUpdateCallBack mMustUpdateCallBack;


    private static UpdateChecker mInst = null;

    private UpdateChecker() {
    }

    public static UpdateChecker inst() {
        if (null == mInst) {
            mInst = new UpdateChecker();
        }
        return mInst;
    }

    //启动时候，给个标志，获取在线参数，不做更新检测
    public void updateOnlineOnStart(Activity laucherActivity) {
        // Cleared first so that checkUpdateInActivity waits for this round's callback instead of
        // relying on an earlier one.
        mIsOnlineConfigCallback.set(false);
        //获取在线参数
        mMustUpdateStrs = MobclickAgent.getConfigParams(AssApplication.getInstance(), "qiang_zhi_geng_xin");
        mCannotUpdateStrs = MobclickAgent.getConfigParams(AssApplication.getInstance(), "qiang_zhi_bu_geng_xin");
        //设置在线监听器
        MobclickAgent.setOnlineConfigureListener(mInst);
        MobclickAgent.updateOnlineConfig(laucherActivity);
    }

    //检测在线参数是否回来，决定是否还要更新
    public void checkUpdateInActivity(Activity activity) {
        mWeakReferenceActivity = new WeakReference<>(activity);
        if (mIsOnlineConfigCallback.get()) {
            updateAfterCheckOnlineConfig();
        } else {
            //设置1.5s后再检测一下
            Handler handler = new Handler(Looper.getMainLooper());
            // Fallback: after 1500 ms the flag is forced true and the check runs on the strings
            // already held, so a missing callback delays the check only this long. It also lets
            // updateOnResume, which requires the flag, proceed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //如果没检测到在线参数，则默认为false条件，也不做其他检测
                    mIsOnlineConfigCallback.set(true);
                    updateAfterCheckOnlineConfig();
                    Log.d(TAG, "run() 未检测在线参数");
                }
            }, 1500);
        }
    }

    //onresume时，如果需要强制更新且有新版本，则延迟弹出更新对话框
    public void updateOnResume(final BaseActivity activity) {
        //都返回了，才开始检测升级信息

        if (isMastUpdate()
                && mUmengUpdateInfo != null
                && mIsOnlineConfigCallback.get()
                && mUmengUpdateInfo.haveNewVersion()) {
            //2.5s后显示出来吧
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs only when a mandatory update is pending and both results are in, so a
            // must-update user who resumes a BaseActivity is prompted again after 2500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delay ends, because the activity may have been destroyed
                    // meanwhile; the live activity also replaces the stored reference.
                    if (activity.isAlive()) {
                        //说明，activity还没销毁,修改activity为当前的resume
                        mWeakReferenceActivity = new WeakReference<>(activity);
                        showUpdateDialog(activity, mUmengUpdateInfo, true);
                    }
                }
            }, 2500);
        }
    }


    private void updateAfterCheckOnlineConfig() {
        // The listener is set before forceUpdate starts the check. Each result, whatever its
        // status, replaces mUmengUpdateInfo, which updateAvaliable and updateOnResume read later.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                UmengUpdateInfo umengUpdateInfo = new UmengUpdateInfo();
                umengUpdateInfo.updateStatus = updateStatus;
                umengUpdateInfo.updateInfo = updateInfo;
                mUmengUpdateInfo = umengUpdateInfo;
                // Only statuses 0 and 2, the same two that haveNewVersion accepts, trigger a
                // dialog here; any other status is just stored.
                switch (updateStatus) {
                    case 0: // has update
                        showInfoAfterForceUpdate();
                        break;
                    case 2: // has update, none wifi
                        showInfoAfterForceUpdate();
                        break;
                    default:
                        break;
                }
            }
        });
        //强制触发一下更新检测
        UmengUpdateAgent.forceUpdate(AssApplication.getInstance());
    }

    private void showInfoAfterForceUpdate() {
        if (null != mUmengUpdateInfo //有更新信息
                && !isCannotUpdate()//不在禁止列表中
                ) {
            //显示信息吧
            boolean isMastUpdate = false;
            if (isMastUpdate()) {
                isMastUpdate = true;//强制更新
            }
            if (null != mWeakReferenceActivity) {
                showUpdateDialog(mWeakReferenceActivity.get(), mUmengUpdateInfo, isMastUpdate);
            }
        }
    }

    public boolean updateAvaliable() {
        if (isCannotUpdate()) {
            return false;
        }
        if (null != mUmengUpdateInfo) {
            if (mUmengUpdateInfo.haveNewVersion()) {
                return true;
            }
        }
        return false;
    }

    public void showUpdateOnMenu(Activity activity) {
        mWeakReferenceActivity = new WeakReference<>(activity);
        // A blocked version gets a fresh UmengUpdateInfo whose status -1 makes haveNewVersion
        // false. Otherwise mUmengUpdateInfo is passed as is, which is null before any result
        // arrives.
        if (isCannotUpdate()) {
            //弹个对话框，显示，已经是最新的版本
            showUpdateDialog(activity, new UmengUpdateInfo(), false);
        } else {
            boolean isMastUpdate = false;
            if (isMastUpdate()) {
                isMastUpdate = true;//强制更新
            }
            showUpdateDialog(activity, mUmengUpdateInfo, isMastUpdate);
        }
    }

    @Override
    public void onDataReceived(JSONObject data) {
        // getString throws when a key is missing, so a missing first key leaves both fields at
        // their earlier values; the exception is only printed.
        if (null != data) {
            try {
                mMustUpdateStrs = data.getString("qiang_zhi_geng_xin");
                mCannotUpdateStrs = data.getString("qiang_zhi_bu_geng_xin");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set even when data is null or parsing failed, so any finished callback unblocks
        // checkUpdateInActivity and updateOnResume.
        mIsOnlineConfigCallback.set(true);
    }


    private boolean isCannotUpdate() {
        String currentVersion = Utils.getVerName(AssApplication.getInstance());
        // Matching is a substring test: version "2.0" against "1.9,2.0" is blocked, "2.1" is not,
        // and an empty or null string blocks nothing.
        boolean cannotUpdateVersion = !TextUtils.isEmpty(mCannotUpdateStrs) && mCannotUpdateStrs.contains(currentVersion);
        return cannotUpdateVersion;
    }

    private boolean isMastUpdate() {
        String currentVersion = Utils.getVerName(AssApplication.getInstance());
        return !TextUtils.isEmpty(mMustUpdateStrs) && mMustUpdateStrs.contains(currentVersion);
    }



    /**
     * Forwards a cancel to the single callback held; a later setOnMustUpdateCallBack replaces it,
     * and with none set nothing happens.
     */
    public void callFromUserCancel() {
        if (null != mMustUpdateCallBack) {
            mMustUpdateCallBack.onMustUpdateCallBack();
        }
    }

    public void setOnMustUpdateCallBack(MustUpdateCallBack mustUpdateCallBack) {
        mMustUpdateCallBack = mustUpdateCallBack;
    }

    public static interface MustUpdateCallBack {
        void onMustUpdateCallBack();
    }

    /**
     * Being static, it uses no checker state. A null activity is skipped, and any exception from
     * starting the intent is printed and swallowed, so no dialog appears in that case.
     */
    public static void showUpdateDialog(Activity activity, UmengUpdateInfo umengUpdateInfo, boolean isMustUpdate) {
        if (null != activity) {
            try {
                Intent intent = new Intent(activity, UpdateHelpDialogActivity.class);
                intent.putExtra("INTENT_UMENG_DATE_NAME", umengUpdateInfo);
                intent.putExtra("INTENT_MUST_UPDATE", isMustUpdate);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static class UmengUpdateInfo implements Serializable {
        /**
         * -1 marks an info holding no check result, like the one showUpdateOnMenu builds for a
         * blocked version.
         */
        public int updateStatus = -1;
        public UpdateResponse updateInfo;

        public boolean haveNewVersion() {
            if (updateStatus != -1) {
                return updateStatus == 0 || updateStatus == 2;
            }
            return false;
        }
    }
}
