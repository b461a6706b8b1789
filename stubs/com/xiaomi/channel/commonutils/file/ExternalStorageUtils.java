// Stand-in for com.xiaomi.channel.commonutils.file.ExternalStorageUtils (from the Xiaomi push SDK, which no
// registry serves): whether external storage is mounted and writable.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class ExternalStorageUtils {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
