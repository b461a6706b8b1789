/*
 * Hosts a media-network warning dialog for one queued media item, so it can be raised from any
 * Context. Confirming plays the item with the warning skipped and closes the activity; cancelling
 * only closes it.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.dict.dialog.MediaNetworkDialog;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;

public class WarningDialogActivity extends Activity implements MediaNetworkDialog.MediaNetworkListener {
    private static final String MEDIA_TAG = "media";
    private MediaNetworkDialog dialog;
    private QueueItem mediaItem;

    public static void startWarningDialogActivity(Context context, QueueItem item){
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context such as a service start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WarningDialogActivity.class);
        intent.putExtra(MEDIA_TAG, item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new MediaNetworkDialog(this);
        dialog.setMediaNetworkListener(this);
        // The item is read before the dialog shows, so onMediaNetworkSure always has it to play.
        mediaItem = getIntent().getParcelableExtra(MEDIA_TAG);
        dialog.getDialog().show();
    }

    @Override
    public void onMediaNetworkSure(Object tag) {
        MusicManager.playWithoutWarning(this, mediaItem);
        finish();
    }

    @Override
    public void onMediaNetworkCancel(Object tag) {
        finish();
    }
}
