package com.cyvolio.downloadlib.parameter;

/**
 * A task's state as getTaskInfo reports it. mTaskStatus: 0 idle, 1 running, 2 done, 3 failed,
 * 4 stopped. Sizes in bytes, speeds in bytes per second; the "additional" values are what the added
 * server resources (mirrors) brought.
 */
public class XLTaskInfo {
	public int mTaskStatus;
	public long mFileSize;
	public long mDownloadSize;
	public long mDownloadSpeed;
	public long mAdditionalResVipSpeed;
	public long mAdditionalResVipRecvBytes;
}
