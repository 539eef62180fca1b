/*
 * Converts between the in-memory LoadTask, the LoadTable database row and Android Bundles, and
 * builds fixed test init parameters for the download library. updateFromDb merges rows read from
 * the database into the in-memory task list and relies on LoadTask.equals to match tasks by URL.
 * loadTask2LoadTable and loadTable2loadTask are the save and load paths, and each logs the task
 * through Log.i.
 */
package com.cyvolio.xlgameass.core.download.common;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvolio.downloadlib.parameter.InitParam;
import com.cyvolio.downloadlib.parameter.VipInitParam;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.core.db.green.LoadTable;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.List;

public class DownloadBeanUtil {

    private static final String TAG = "XLDownloadParams";

    /***
     * 获取测试服务器的初始化参数
     */
    public static InitParam getTestInitParam() {
        // Fixed test values. The guid comes from DownloadCommon.getIMEI, and both stat paths point
        // at the external storage root with a trailing slash.
        InitParam param = new InitParam();
        param.mAppKey           = "YOUR_APP_KEY";
        param.mAppName          = "xl_acc_gameass";
        param.mAppVersion       = Utils.getVerName(AssApplication.getInstance());
        param.mPartnerId        = Integer.toString(80111);
        param.mGuid             = DownloadCommon.getIMEI(getApplication());

        param.mStatSavePath     = Environment.getExternalStorageDirectory().getPath() + "/";
        param.mStatCfgSavePath  = Environment.getExternalStorageDirectory().getPath() + "/";
        param.mNetType = 9;

        return param;
    }

    /***
     * 获取Vip初始化参数
     */
    public static VipInitParam getTestVipInitParam() {
        // Peer id and user token are read from DownloadCommon at call time, so the token reflects
        // whatever preference is stored at that moment.
        VipInitParam vipParam = new VipInitParam();

        vipParam.mThunderVersion        = "1.1.1.1";
        vipParam.mPartnerId             = "10031";
        vipParam.mPeerId                = DownloadCommon.getPeerid(getApplication());
        vipParam.mUserToken             = DownloadCommon.getStringPre(getApplication(), "xunlei_token");
        return vipParam;
    }

    public static Application getApplication() {
        return AssApplication.getInstance();
    }

    /**
     * 描述 : 获取mem中以前查询到的记录, 用数据库中的数据覆盖, 保持同步
     * 此时数据库的更新应该是最新的. 目的是将 db 中的加到 mem 中去. 同时去重
     */
    public static void updateFromDb(List<LoadTask> loadTasks, List<LoadTable> loadHistoryList) {

        // loadTasks must be non-null and mutable. A null or empty history leaves it untouched, and
        // rows with empty URLs are skipped.
        if(loadHistoryList == null || loadHistoryList.size() == 0) return;

        for (LoadTable loadTable : loadHistoryList) {
            String url = loadTable.getUrl();
            if(TextUtils.isEmpty(url))  continue;

            LoadTask loadTask = DownloadBeanUtil.loadTable2loadTask(loadTable);

            // A match means the same URL. If the row is STATE_OK, remove drops the first in-memory
            // task with that URL and the database copy is appended at the end. Otherwise the
            // in-memory task stays and the row is dropped. Example: memory [A, B] with rows
            // [B(OK), C] gives [A, B from the database, C].
            if(loadTasks.contains(loadTask)) {

                if(loadTask.getState() == LoadTask.STATE_OK){  //下载完成的将其移到最后
                    loadTasks.remove(loadTask);  //删除原来的
                    loadTasks.add(loadTask);  //重新添加
                }

                // 当前内存中已经有记录了，不需要重复的放入Mem中
            }
            else{
                // 添加新的LoadTask
                loadTasks.add(loadTask);
            }
        }
    }

    /**
     * cdnSpeed, autoTryLoad, startTime, isInstalled, the CDN list and markedSize are not saved, so
     * a save and load round trip loses them. The speed column is filled from originSpeed.
     */
    public static LoadTable loadTask2LoadTable(LoadTask loadTask) {
        Log.i(TAG, "<save> " + loadTask.toString());
        LoadTable loadTable = new LoadTable();
        loadTable.setId(loadTask.getId());

        loadTable.setTaskId(loadTask.getTaskId());
        loadTable.setUrl(loadTask.getUrl());
        loadTable.setState(loadTask.getState());
        loadTable.setFileName(loadTask.getFileName());

        loadTable.setParentPath(loadTask.getParentPath());
        loadTable.setLoadedSize(loadTask.getLoadedSize());
        loadTable.setTotalSize(loadTask.getTotalSize());
        loadTable.setSpeed(loadTask.getOriginSpeed());

        loadTable.setTaskName(loadTask.getUrlParam().getTaskName());
        loadTable.setIconUrl(loadTask.getUrlParam().getIconUrl());
        loadTable.setApkName(loadTask.getUrlParam().getApkName());
        loadTable.setOriginLoadedSize(loadTask.getOriginLoadedSize());

        return loadTable;
    }

    /**
     * Fills the task's default UrlParam instead of making a new one. A stored total size of 0
     * comes back as 1 through setTotalSize, and fields the row lacks keep their LoadTask defaults,
     * such as startTime set to now.
     */
    public static LoadTask loadTable2loadTask(LoadTable loadTable) {
        LoadTask loadTask = new LoadTask();
        loadTask.setId(loadTable.getId());

        loadTask.setTaskId(loadTable.getTaskId());
        loadTask.setUrl(loadTable.getUrl());
        loadTask.setState(loadTable.getState());
        loadTask.setFileName(loadTable.getFileName());

        loadTask.setParentPath(loadTable.getParentPath());
        loadTask.setLoadedSize(loadTable.getLoadedSize());
        loadTask.setTotalSize(loadTable.getTotalSize());
        loadTask.setOriginSpeed(loadTable.getSpeed());

        loadTask.getUrlParam().setTaskName(loadTable.getTaskName());
        loadTask.getUrlParam().setIconUrl(loadTable.getIconUrl());
        loadTask.getUrlParam().setApkName(loadTable.getApkName());
        loadTask.setOriginLoadedSize(loadTable.getOriginLoadedSize());

        Log.i(TAG, "<load> " + loadTask.toString());
        return loadTask;
    }

    /**
     * Stores the UrlParam as a Parcelable under UrlParam.BUNDLE_NAME; unPackBundle reads it back
     * through UrlParam.CREATOR.
     */
    public static Bundle pack2Bundle(UrlParam loadTask) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UrlParam.BUNDLE_NAME, loadTask);
        return bundle;
    }

    public static UrlParam unPackBundle(Bundle bundle) {
        // Returns null for a null bundle or for one without the key, so callers must handle null.
        if (bundle != null && bundle.containsKey(UrlParam.BUNDLE_NAME)) {
            return bundle.getParcelable(UrlParam.BUNDLE_NAME);
        }
        return null;
    }


    /**
     * 打印LoadTask
     */
    public static String printTask(LoadTask loadTask) {
        // Safe on null, and unlike LoadTask.toString it includes url, parentPath and autoTryLoad.
        if (loadTask == null) {
            return "##打印任务 loadTask=null##"; }

        String msg = "##打印任务信息##\n{\n"+
                "<taskId=" + loadTask.getTaskId() + ">\n"+
                "<url=" + loadTask.getUrl()+ ">\n"+
                "<state=" + loadTask.getState() + ">\n"+
                "<parentPath=" + loadTask.getParentPath() + ">\n"+
                "<fileName=" + loadTask.getFileName() + ">\n"+
                "<totalSize=" + loadTask.getTotalSize() + ">\n"+
                "<loadedSize=" + loadTask.getLoadedSize() + ">\n"+
                "<originSpeed=" + loadTask.getOriginSpeed() + ">\n"+
                "<cdnSpeed=" + loadTask.getCdnSpeed() + ">\n"+
                "<originLoadedSize=" + loadTask.getOriginLoadedSize() + ">\n"+
                "<autoTryLoad=" + loadTask.getAutoTryLoad() + ">\n"+"}"+
                "\n##打印结束##\n";

        return msg;
    }
}
