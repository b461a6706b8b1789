package com.youdao.ydbundlemanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * An app bundled with this one: its package, where its apk comes from (the uri on the network, or
 * the apk name among the local ones), the line that promotes it, its category and the md5 of its
 * apk. Read from and written as JSON with Gson.
 */
public class BundleAppInfo {

    public enum From {
        Local,
        Network
    }

    @SerializedName("package")
    private String packageX;
    private String apk;
    private String uri;
    private String promote;
    private String category;
    private String appMd5;
    private From from;

    public String getPackageX() {
        return packageX;
    }

    public String getApk() {
        return apk;
    }

    public String getUri() {
        return uri;
    }

    public String getPromote() {
        return promote;
    }

    public String getCategory() {
        return category;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public From getFrom() {
        return from;
    }
}
