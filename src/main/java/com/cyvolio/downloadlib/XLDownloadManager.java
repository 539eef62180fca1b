/*
 * Wraps one XLLoader in a lazily made singleton and flattens each parameter object into the
 * native's argument list, every string followed by its length. The engine's codes come back
 * unchanged.
 */
package com.cyvolio.downloadlib;

import android.content.Context;

import com.cyvolio.downloadlib.parameter.GetTaskId;
import com.cyvolio.downloadlib.parameter.InitParam;
import com.cyvolio.downloadlib.parameter.P2spTaskParam;
import com.cyvolio.downloadlib.parameter.ServerResourceParam;
import com.cyvolio.downloadlib.parameter.XLTaskInfo;

/**
 * The app's face of the download engine: each call goes to XLLoader's natives and returns the
 * engine's code, XLConstant's 9000 (success) or an error code.
 */
public class XLDownloadManager {
	public static final int SUCCESS = 9000;

	private static XLDownloadManager INSTANCE;
	private XLLoader mLoader;

	public static synchronized XLDownloadManager getInstance() {
		// getInstance is synchronized, so two threads can't both see null and make two managers.
		if (INSTANCE == null) {
			INSTANCE = new XLDownloadManager();
		}
		return INSTANCE;
	}

	private XLDownloadManager() {
		mLoader = new XLLoader();
	}

	public int init(Context context, InitParam param) {
		// XLSetImei gets the guid before init; its return code is dropped, so the caller only sees
		// init's code.
		mLoader.XLSetImei(param.mGuid, length(param.mGuid));
		// The package name comes from the context, not from InitParam.
		return mLoader.init(param.mPartnerId, param.mAppKey, param.mAppName, context.getPackageName(),
				param.mAppVersion, param.mGuid, param.mStatSavePath, param.mStatCfgSavePath, param.mNetType);
	}

	public int setOSVersion(String version) {
		return mLoader.setMiUiVersion(version, length(version));
	}

	public int createP2spTask(P2spTaskParam param, GetTaskId taskId) {
		// The native takes the path before the name, each string followed by its length; a file
		// name "a.apk" passes 5.
		return mLoader.createP2spTask(param.mFilePath, length(param.mFilePath), param.mFileName,
				length(param.mFileName), param.mRefUrl, length(param.mRefUrl), param.mCookie,
				length(param.mCookie), param.mUrl, length(param.mUrl), param.mUserData,
				length(param.mUserData), param.mReserved, length(param.mReserved), param.mCreateMode,
				param.mSeqId, taskId);
	}

	public int startTask(long taskId) {
		return mLoader.startTask(taskId);
	}

	public int stopTask(long taskId) {
		return mLoader.stopTask(taskId);
	}

	public int releaseTask(long taskId) {
		return mLoader.releaseTask(taskId);
	}

	/** internetType: 1 when the task has server resources (mirrors) added, else 0. */
	public int getTaskInfo(long taskId, int internetType, XLTaskInfo taskInfo) {
		return mLoader.getTaskInfo(taskId, internetType, taskInfo);
	}

	public int addServerResource(long taskId, ServerResourceParam param) {
		// ServerResourceParam defaults the ref url and cookie to empty strings, so unless they are
		// set both go with length 0.
		return mLoader.addServerResource(taskId, param.mResType, param.mUrl, length(param.mUrl),
				param.mRefUrl, length(param.mRefUrl), param.mCookie, length(param.mCookie), param.mStrategy);
	}

	/**
	 * Null counts as 0 so optional strings can be left null; String.length counts UTF-16 chars,
	 * not bytes.
	 */
	private static int length(String s) {
		return s == null ? 0 : s.length();
	}
}
