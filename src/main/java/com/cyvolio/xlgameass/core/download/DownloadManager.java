/*
 * Static front for the CoreDownloadHelp singleton. Every method except isAllTasksStopped forwards
 * straight to CoreDownloadHelp.getInstance(), so task state, history and UI binding all live in
 * that one shared instance. Callers never hold a manager object; they name tasks by URL string,
 * UrlParam or apk name.
 */
package com.cyvolio.xlgameass.core.download;

import android.view.View;

import com.cyvolio.xlgameass.core.download.common.UrlParam;

import java.util.List;

/**
 * 下载管理器 外部接口.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * 添加下载任务, 单例状态UI管理
     */
    public static void displayLoadItem(View view, String url, CoreDownloadHelp.TaskItemListener listener) {
        CoreDownloadHelp.getInstance().displayItem(view, url, listener);
    }

    /**
     * Same binding as the String overload, but takes a UrlParam so the CDN list, name, icon and
     * size travel with the URL.
     */
    public static void displayLoadItem(View view, UrlParam url, CoreDownloadHelp.TaskItemListener listener) {
        CoreDownloadHelp.getInstance().displayItem(view, url, listener);
    }

    /**
     * 获取历史下载任务
     */
    public static List<LoadTask> getAllHistoryTask() {
        return CoreDownloadHelp.getInstance().getAllHistoryTask();
    }

    public static LoadTask getLoadTaskByUrl(String url) {
        return CoreDownloadHelp.getInstance().getLoadTaskByUrl(url);
    }

    public static LoadTask getLoadTaskByApk(String apkName) {
        return CoreDownloadHelp.getInstance().getLoadTaskByApk(apkName);
    }

    /**
     * 添加下载任务 与displayLoadItem方式相同, 不更新UI
     */
    public static void startTask(UrlParam url) {
        CoreDownloadHelp.getInstance().startTask(url);
    }

    /**
     * 暂停任务
     */
    public static void pauseTask(String url) {
        CoreDownloadHelp.getInstance().pauseTask(url);
    }

    /**
     * 删除下载任务
     */
    public static void deleteTask(String url) {
        CoreDownloadHelp.getInstance().deleteTask(url);
    }

    /**
     * 暂停所有任务
     */
    public static void pauseAllTask() {
        CoreDownloadHelp.getInstance().pauseAllTask();
    }

    /**
     * 开始所有任务
     */
    public static void startAllTask() {
        CoreDownloadHelp.getInstance().startAllTask();
    }

    /**
     * 删除所有任务
     */
    public static void deleteAllTask() {
        CoreDownloadHelp.getInstance().deleteAllTask();
    }

    /**
     * Walks the list from getAllHistoryTask and returns false at the first task in STATE_START.
     * NEW, PAUSE, OK, ERROR and PENDING all count as stopped, and an empty history gives true.
     */
    public static boolean isAllTasksStopped() {
        boolean isStopped = true;
        List<LoadTask> loadTasks = getAllHistoryTask();
        for(int i=0;i<loadTasks.size();i++){
        	LoadTask loadTask = loadTasks.get(i);
			if (loadTask.getState()==LoadTask.STATE_START){
				isStopped = false;
				break;
			}
        }
        return isStopped;
    }


}
