package com.youdao.bisheng.database;

import android.media.MediaPlayer;

/**
 * 全局唯一的音频播放器：getPlayer 取得（没有时新建），releasePlayer 停止并释放
 */
public class MediaProvider {
    private static MediaPlayer player;

    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static synchronized void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
