/*
 * Holds shared playback settings: the debug switch choosing the live host, default video URLs and
 * a disconnect code.
 */
package com.youdao.ydliveplayer.consts;

/**
 * 视频播放相关常量
 *
 */
public class VideoConsts {

    // 网络断开标志位
    public static final int DISCONNECTED_FROM_WIFI = 33;
    public static boolean DEBUG = false; //test switch
    public static String normalUrl = "http://media.example/video/sample.mp4";

    public static String liveUrl = "";
}
