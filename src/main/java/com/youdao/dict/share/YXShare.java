package com.youdao.dict.share;

import android.app.Activity;
import android.net.Uri;

import com.youdao.mdict.share.HoloShareHelper;

/**
 * Shares a web page to Yixin (a friend, or the timeline when toCircle is set) through
 * HoloShareHelper; the picture at imageUri, if any, is the thumbnail.
 */
public class YXShare {

    public static void shareToFriendByYX(Activity activity, boolean toCircle, String title, String text,
                                         String pageUrl, Uri imageUri) {
        HoloShareHelper.getInstance().shareToFriendByYX(activity, toCircle, title, text, pageUrl,
                WXShare.loadBitmap(activity, imageUri));
    }
}
