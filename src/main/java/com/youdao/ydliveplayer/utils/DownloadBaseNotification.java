/*
 * Gives the download library's notification its intents and icon: an empty intent while in
 * progress, an intent opening YDLiveActivity when complete, and the app logo.
 */
package com.youdao.ydliveplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calronix.providers.notification.DownloadNotification;
import com.youdao.ydliveplayer.R;
import com.youdao.ydliveplayer.activity.YDLiveActivity;

public class DownloadBaseNotification extends DownloadNotification {
    @Override
    protected Intent getProgressIntent(Context context) {
        Intent intent = new Intent();
        return intent;
    }

    @Override
    protected Intent getCompletedIntent(Context context, Uri contentUri) {
        // contentUri is not used; a finished download always opens the live activity.
        Intent intent = new Intent(context, YDLiveActivity.class);
        return intent;
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.logo_dict;
    }

}
