/*
 * Describes one downloadable resource: its id, URL, version, title, expected byte size, file and
 * package names, type and task id.
 */
package com.netease.atm.sdk.download;

public interface BaseDownloadable {
    String getId();

    boolean isEqual(Object obj);

    String getDownloadUrl();

    String getVersion();

    String getTitle();

    int getBytesSize();

    String getFileName();

    String getPackageName();

    DownloadType getDownloadType();

    String getTaskId();
}
