package com.youdao.dict.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.youdao.mdict.share.HoloShareHelper;

/**
 * Shares a web page to WeChat (a friend, or the moments when toCircle is set) through
 * HoloShareHelper; the picture at imageUri, if any, is the thumbnail.
 */
public class WXShare {

    public static void shareToFriendByWX(Activity activity, boolean toCircle, String title, String text,
                                         String pageUrl, Uri imageUri) {
        HoloShareHelper.getInstance().shareToWX(activity, toCircle, pageUrl, title, text,
                loadBitmap(activity, imageUri));
    }

    /** The picture at uri, or null when there is none or it cannot be read. */
    static Bitmap loadBitmap(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        } catch (Exception e) {
            return null;
        }
    }
}
