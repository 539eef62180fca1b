/*
 * Parcelable, cloneable holder of a download URL with its display name, icon URL, apk name,
 * expected size and CDN mirror URLs. It is passed through a Bundle by way of writeToParcel and
 * CREATOR. Equality, as with LoadTask, is decided by the URL alone.
 */
package com.cyvolio.xlgameass.core.download.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Url参数，用于创建下载任务
 */
public class UrlParam implements Parcelable,Cloneable{
    /**
     * bundle传递所用字段名
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    /**
     * 序列化提供器
     */
    public static final Creator<UrlParam> CREATOR = new Creator<UrlParam>() {
        @Override
        public UrlParam[] newArray(int size) {
            return new UrlParam[size];
        }
        @Override
        public UrlParam createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel writes them: url, taskName, iconUrl,
            // apkName, markedSize, then the CDN list. Adding a field means changing both in step.
            String url = source.readString();
            String taskName = source.readString();
            String iconUrl = source.readString();
            String apkName = source.readString();
            long   markedSize = source.readLong();

            List<String> cdnList = new ArrayList<String>();
            source.readStringList(cdnList);

            UrlParam urlPatam = new UrlParam(url, cdnList, taskName, iconUrl, apkName, markedSize);

            return urlPatam;
        }

    };

    private String url;
    private String taskName;  // 用于创建任务, 该参数在数据库中存储
    private String apkName;   // apk名称, 该参数在数据库中存储
    private String iconUrl;   // 用于创建任务icon, 在数据库中存储
    private long   markedSize;   // 用于创建任务总大小

    private List<String> cdnList;

    /**
     * 构造url参数
     */
    @Deprecated
    public UrlParam(String url) {
        // Delegates with a null CDN list, an empty name, icon and apk name, and a size of 0.
        this(url, null, "", "", "", 0);
    }

    /**
     * 构造url参数
     */
    public UrlParam(String url, List<String> cdnList, String gameName, String iconUrl, String apkName, long totalSize) {
        this.url = url;
        this.taskName = gameName;
        this.iconUrl = iconUrl;
        this.apkName = apkName;
        this.markedSize = totalSize;

        // A given list is kept by reference, so later changes by the caller show up here. Null is
        // replaced by a new empty list, which keeps cdnList non-null for addCdn, clearCdnUrl and
        // haveCdn.
        if(cdnList != null){
            this.cdnList = cdnList;
        } else{
            this.cdnList = new ArrayList<String>();
        }
    }

    /**
     * 添加Cdn地址
     */
    public UrlParam addCdn(String url) {
        if (!TextUtils.isEmpty(url)){
            if ( (!url.startsWith("https:"))&&(!url.startsWith("http:"))&&(!url.startsWith("ftp:")) ){
                if (url.startsWith("//")) {
                    url = "http:"+url;
                } else {
                    url = "http://"+url;
                }

            }
            cdnList.add(url);
        }
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this object.
     */
    public List<String> getCdnList() {
        return cdnList;
    }

    public void clearCdnUrl(){
        cdnList.clear();
    }

    public boolean equals(Object obj) {
        return obj instanceof UrlParam && ((UrlParam)obj).getUrl().equals(this.getUrl());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(taskName);
        dest.writeString(iconUrl);
        dest.writeString(apkName);
        dest.writeLong(markedSize);

        dest.writeStringList(cdnList);
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    @Override
    public Object clone() {

        UrlParam urlParam = null;
        try {
            // Shallow copy: the clone has its own scalar fields and string references but shares
            // the same cdnList with the original.
            urlParam = (UrlParam)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        return urlParam; 
    }

    public long getMarkedSize() {            return markedSize;       }

    public void setMarkedSize(long totalSize) {    this.markedSize = totalSize;   }

    /**
     * 描述UrlParam中相关的参数
     */
    @Override
    public String toString() {
        String msg = "url=" +   url
                +" taskName=" +  taskName
                +" iconUrl="+    iconUrl
                +" apkName="+    apkName
                +" markedSize="+ markedSize+ " cdnList=" + cdnList;

        return msg;
    }
}
