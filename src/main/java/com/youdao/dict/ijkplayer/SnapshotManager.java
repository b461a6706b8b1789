/*
 * Holds one eagerly created shared instance with an empty list for caching player screenshot
 * bitmaps; getInstance is its only public member.
 */
package com.youdao.dict.ijkplayer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 对视频快照的缓存进行管理
 */
public class SnapshotManager {
    private static SnapshotManager sInstance = new SnapshotManager();

    // 缓存播放器截屏
    private List<Bitmap> mCache = new ArrayList<>();


    public static SnapshotManager getInstance() {
        return sInstance;
    }

}
