/*
 * Java bindings to a native download library, whose shared libraries are loaded when the class is
 * first initialized. Every method is native and returns an int status code. Other results, such as
 * task ids, version, headers and task info, are written into the holder objects passed in.
 * Per-task calls take the long id that a create call wrote into its GetTaskId holder.
 */
package com.cyvolio.downloadlib;

import com.cyvolio.downloadlib.parameter.GetDownloadHead;
import com.cyvolio.downloadlib.parameter.GetDownloadLibVersion;
import com.cyvolio.downloadlib.parameter.GetTaskId;
import com.cyvolio.downloadlib.parameter.VipInitParam;
import com.cyvolio.downloadlib.parameter.VipTaskInfo;
import com.cyvolio.downloadlib.parameter.VipTaskParam;
import com.cyvolio.downloadlib.parameter.XLTaskInfo;

class XLLoader {
    private static final String TAG = "XLLoader";

    public native int VipChannelInit(VipInitParam param);

    public native int VipChannelUninit();

    public native int VipSetUserToken(String userToken);

    /**
     * The new high-speed task's id comes back through getTaskId, not the return value.
     */
    public native int VipCreateEnterHighSpeedTask(VipTaskParam param, GetTaskId getTaskId);

    public native int VipCommitCollectTask(VipTaskParam param);

    public native int VipDestoryHighSpeedTask(long taskId);

    public native int VipGetHighSpeedTaskInfo(long taskId, VipTaskInfo info);

    /**
     * Strings here and below are passed with an explicit length argument, which the native side
     * receives alongside the string.
     */
    public native int XLSetImei(String imei, int length);

    public native int XLSetMac(String mac, int length);

    public native int setMiUiVersion(String miUiVersion, int length);

    public native int init(String appID, String appKey, String appName, String packageName, String sdkVersion, String sessionID, String reportID, String protocalVersion, int channel);

    public native int unInit();

    public native int getDownloadLibVersion(GetDownloadLibVersion version);

    /**
     * Each string argument is followed by its own length, so the two must be kept in step when
     * editing a call. The created task's id is written into taskId.
     */
    public native int createP2spTask(String filePath, int filePathLength, String fileName, int fileNameSize, String refUrl, int refUrlLength, String cookie, int cookieLength, String resUrl, int resUrlLen, String userData, int userDataLength, String reserved, int reservedLength, int taskNameLength, int taskNameSize, GetTaskId taskId);

    public native int startTask(long taskId);

    public native int stopTask(long taskId);

    public native int releaseTask(long taskId);

    /**
     * Fills the caller's taskInfo in place; the int return only reports status.
     */
    public native int getTaskInfo(long taskId, int internetType, XLTaskInfo taskInfo);

    public native int getDownloadHeader(long taskId, GetDownloadHead head);

    /**
     * addID tags the added resource so removeAddedServerResource can later remove it by the same
     * id.
     */
    public native int addServerResource(long taskId, int addID, String resUrl, int resUrlLength, String refUrl, int refUrlLength, String cookie, int cookieLength, int p2spLevel);

    public native int removeAddedServerResource(long taskId, int addId);

    public native int XLSetDownloadTaskOrigin(long taskId, String origin, int originLenght);

    public native int setFileName(long taskId, String fileName, int fileLength);

    public native int XLSetOriginUserAgent(long taskId, String userAgent, int userAgentLength);

    public native int switchOriginToAllResDownload(long taskId);

    public native int setTaskAppInfo(long taskId, String str1, String str2, String str3);

    public native int XLSetHttpHeaderProperty(long taskId, String headerName, int headerNameLenght, String headerValue, int headerValueLength);

    public native int notifyNetWorkType(int internetType);

    public native int setNotifyNetWorkCarrier(int carryType);

    public native int setNotifyWifiBSSID(String wifiBssid);

    public native int setTaskAllowUseResource(long taskId, int type);

    public native int requeryIndex(long taskId);

    public native int setUserId(String appId, int appIdLength);

    public XLLoader() {
    }

    static {
        // Libraries load in the listed order. If one is not found, UnsatisfiedLinkError stops the
        // remaining loads and fails class initialization, so later uses of XLLoader also fail.
        System.loadLibrary("xl_stat");
        System.loadLibrary("vip_channel");
        System.loadLibrary("xl_thunder_sdk");
        System.loadLibrary("xl_thunder_iface");
    }
}
