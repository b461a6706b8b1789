package com.youdao.dict.common;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.youdao.dict.env.Env;

import java.util.Locale;

/**
 * Watches the media store for a new picture whose path names a screenshot, taken in the last 10
 * seconds, and tells the listener its content uri once.
 */
public class ScreenshotObserver extends ContentObserver {

    public interface OnScreenshotListener {
        void onScreenshotTaken(Uri uri);
    }

    private static final long MAX_AGE_SECONDS = 10;

    private final OnScreenshotListener mListener;
    private boolean mWatching;
    private String mLastPath;

    public ScreenshotObserver(OnScreenshotListener listener) {
        super(new Handler(Looper.getMainLooper()));
        mListener = listener;
    }

    public void startWatching() {
        if (!mWatching) {
            Env.context().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
            mWatching = true;
        }
    }

    public void stopWatching() {
        if (mWatching) {
            Env.context().getContentResolver().unregisterContentObserver(this);
            mWatching = false;
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri == null || mListener == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = Env.context().getContentResolver().query(uri, new String[] {
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                long added = cursor.getLong(1);
                long now = System.currentTimeMillis() / 1000;
                if (path != null && path.toLowerCase(Locale.US).contains("screenshot")
                        && now - added <= MAX_AGE_SECONDS && !path.equals(mLastPath)) {
                    mLastPath = path;
                    mListener.onScreenshotTaken(uri);
                }
            }
        } catch (Exception e) {
            // no permission to read the media store: no screenshot is seen
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
