/*
 * Opens a native dictionary once per process and forwards lookups to native code. The public
 * lookUp opens the dictionary lazily under a class lock, unzipping its data archive into the
 * folder and handing the index file to the native open; after a successful open, later calls go
 * straight to the native lookUp. A failed open returns null and is retried on the next call.
 */
package com.youdao.dict.queryserver.localtemp;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.dict.common.utils.UnzipUtility;
import com.youdao.dict.queryserver.local.SYDDictResult;
import com.youdao.dict.queryserver.offline.OfflineDictManager;

import java.io.IOException;
import java.util.ArrayList;

public class LocalSdDictParser {


    private static int mDictFileOpenStatus = -1;
    private static final int OPEN_SUCCEEDED = 0;
    private static final int OPEN_FAILED = -1;
    private static final int FILE_CORRUPTED = -2;


    static {
        // Both libraries must be loaded before any native method in this class is called.
        System.loadLibrary("dictTempParser");
        System.loadLibrary("dictParser");
    }

    public static ArrayList<SYDDictResult> lookUp(Context ct, String dictPath, String input, int maxSize, int lanId) {
        // 1.解析词典文件
        if (ct == null || input == null) {
            return null;
        }
        // Checked once without the lock and again inside it, so concurrent first calls open the
        // dictionary only once.
        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
            synchronized (LocalSdDictParser.class) {
                if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                    String path = dictPath;
                    if (path == null) {  //如果为空的话，使用默认值
                        // The path is resolved from lanId only while the dictionary is not yet
                        // open; once it opens, later calls skip this step whatever lanId they
                        // pass.
                        path = OfflineDictManager.getInstance().getOfflineLocalDictPath(lanId);
                    }
                    mDictFileOpenStatus = open(path);
                    if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                        return null;
                    }
                }
            }
        }
        return lookUp(ct, input, maxSize, lanId);
    }


    private static int open(String dictPathFolder) {
        if (TextUtils.isEmpty(dictPathFolder)) {//如果默认路径没有被设定，使用默认路径
            dictPathFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/Dict/localdict/";
        }
        String dictPathFile = dictPathFolder + "localdict.datx";
        try {
            // An unzip failure is only printed, so the native open still runs and succeeds if the
            // index was already extracted.
            UnzipUtility.unzip(dictPathFile, dictPathFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String indexFilePath = dictPathFolder + "yddict.idx";
        // The native result is compared against OPEN_SUCCEEDED (0) by the caller.
        return open(indexFilePath, dictPathFolder);
    }


    private static native int open(String indexFile, String dictPathFolder);

    private static native ArrayList<SYDDictResult> lookUp(Context ct, String input, int count, int lanId);

}
