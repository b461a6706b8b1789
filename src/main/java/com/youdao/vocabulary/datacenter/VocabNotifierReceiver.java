package com.youdao.vocabulary.datacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.dict.review.DictReviewTaskNotifyService;

/**
 * 词本复习提醒的闹钟到点后收到广播, 由DictReviewTaskNotifyService检查并显示提醒.
 */
public class VocabNotifierReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && DictReviewTaskNotifyService.ACTION_VOCAB_RECEIVER.equals(intent.getAction())) {
            DictReviewTaskNotifyService.startCheckVocabNotesService(context);
        }
    }
}
