package com.youdao.common.sync;

import android.content.Context;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.wordbook.WordSyncThread;

/**
 * Starts the background sync of the user's wordbook, as the wordbook screens do, unless one runs.
 */
public class SyncManager {

    public static void doSync(Context context) {
        if (!DictApplication.getInstance().isSync()) {
            new WordSyncThread(context).start();
        }
    }
}
