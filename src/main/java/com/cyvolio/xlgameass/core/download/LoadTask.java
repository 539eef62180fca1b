/*
 * Mutable record of one download task: its URL and metadata (held in a UrlParam), a state code,
 * the target path, byte counts and speeds. Two tasks are equal when their URLs are equal, so list
 * lookups find a task by URL. clone gives a copy with its own UrlParam, so a URL change on the
 * copy does not reach the original.
 */
package com.cyvolio.xlgameass.core.download;

import android.text.TextUtils;

import com.cyvolio.xlgameass.core.download.common.UrlParam;

/*
 * 下载任务
 */
public class LoadTask implements Cloneable {

    /**
     * State codes are plain ints that are saved into LoadTable and read back, so changing a value
     * changes how saved rows are read.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_START = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_OK = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_PENDING = 5;

    private Long  id;                 //下载表的ID
    private int   taskId;
    private int   state = STATE_NEW;
    private String parentPath;   // 父目录
    private String fileName;
    private long  totalSize;
    private long  loadedSize;
    private long  originLoadedSize;
    private long  originSpeed;
    private long  cdnSpeed;
    private int   autoTryLoad;
    /**
     * Defaults to the moment the object is built. Tasks rebuilt from LoadTable keep this default,
     * because the row carries no start time.
     */
    private long  startTime = System.currentTimeMillis();  // 任务开始的时间

    private boolean isInstalled = false;
    /**
     * Starts as UrlParam("") with an empty CDN list, so a fresh task has an empty URL, fails
     * isValid and reports haveCdn as false.
     */
    private UrlParam urlParam = new UrlParam("");

    public String getUrl(){
        return urlParam.getUrl();
    }

    public void setUrl(String url){
        urlParam.setUrl(url);
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Example: setTotalSize(0) stores 1, while negative values pass through unchanged. assign and
     * clone copy the field directly and skip this check.
     */
    public void setTotalSize(long totalSize) {
        // 使totalSize永远不等于0
        this.totalSize = totalSize==0 ? 1 : totalSize;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    public long getOriginSpeed() {
        return originSpeed;
    }

    public void setOriginSpeed(long originSpeed) {
        this.originSpeed = originSpeed;
    }

    public UrlParam getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(UrlParam urlParam) {
        this.urlParam = urlParam;
    }

    public long getOriginLoadedSize() {
        return originLoadedSize;
    }

    public void setOriginLoadedSize(long originLoadedSize) {
        this.originLoadedSize = originLoadedSize;
    }

    public long getCdnSpeed() {
        return cdnSpeed;
    }

    public void setCdnSpeed(long CdnSpeed) {
        this.cdnSpeed = CdnSpeed;
    }

    /**
     * True only when a UrlParam is present and its CDN list has at least one entry.
     */
    public boolean haveCdn(){
        return urlParam !=null && urlParam.getCdnList().size()>0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only getUrl(), so two tasks with the same URL but different states or sizes are
        // equal. List.contains and remove in DownloadBeanUtil.updateFromDb rely on this.
        return o instanceof LoadTask && ((LoadTask)o).getUrl().equals(getUrl());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAutoTryLoad() {
        return autoTryLoad;
    }

    public void setAutoTryLoad(int autoTryLoad) {
        this.autoTryLoad = autoTryLoad;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Leaves out url, parentPath, autoTryLoad, startTime and isInstalled.
        return "id = " + id
                + " taskId = " + taskId
                + " state = " + state
                + " fileName = " + fileName
                + " totalSize = " + totalSize
                + " loadedSize = " + loadedSize
                + " originLoadedSize = " + originLoadedSize
                + " originSpeed = " + originSpeed
                + " cdnSpeed = " + cdnSpeed;
    }

    /**
     * 描述 :拷贝任务中的参数
     */
    @Deprecated
    public boolean assign(LoadTask loadTask) {
        boolean bUrlChanged = (state == loadTask.state);
        id                  = loadTask.id;
        taskId              = loadTask.taskId;
        state               = loadTask.state;
        parentPath          = loadTask.parentPath;
        fileName            = loadTask.fileName;
        // Copies the UrlParam reference, so afterwards both tasks share and edit the same
        // UrlParam; isInstalled is not copied.
        urlParam            = loadTask.urlParam;
        totalSize           = loadTask.totalSize;
        loadedSize          = loadTask.loadedSize;
        originSpeed         = loadTask.originSpeed;
        originLoadedSize    = loadTask.originLoadedSize;
        cdnSpeed            = loadTask.cdnSpeed;
        autoTryLoad         = loadTask.autoTryLoad;
        startTime           = loadTask.startTime;
        return bUrlChanged;
    }

    @Override
    public Object clone() {
        LoadTask cloneTask = null;
        try {
            cloneTask = (LoadTask) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        //过滤掉引用类,在原有拷贝的基础上加入
        UrlParam urlParam2 = (UrlParam) urlParam.clone();
        // Replaces the UrlParam reference shared by super.clone with a clone, so setUrl on the
        // copy leaves the original's URL alone. UrlParam.clone is shallow, so both still share one
        // cdnList.
        cloneTask.setUrlParam(urlParam2);
        return cloneTask;
    }

    /**
     * A null task or an empty URL is invalid; nothing else is checked.
     */
    static boolean isValid(LoadTask loadTask) {
        boolean bValid = true;

        if (loadTask == null) {
            bValid = false;
        } else if (TextUtils.isEmpty(loadTask.getUrl())) {
            bValid = false;  //只要有效URL
        }

        return bValid;
    }

	public boolean getIsInstalled() {
		return isInstalled;
	}

	/**
	 * DownloadBeanUtil does not save this flag, so it is lost when a task is rebuilt from the
	 * database.
	 */
	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}
}
