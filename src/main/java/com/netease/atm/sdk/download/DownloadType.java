/*
 * Lists the download kinds; game APK is the only one.
 */
package com.netease.atm.sdk.download;

public enum DownloadType {
    GAME_APK	// 游戏安装包下载
}
