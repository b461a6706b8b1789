// Stand-in for com.xiaomi.channel.commonutils.file.c (an obfuscated file helper of the Xiaomi push SDK, which no
// registry serves). d(): whether external storage is mounted and writable, the check the push log packer makes
// before it writes to the external files folder.
package com.xiaomi.channel.commonutils.file;

public class c {

    public static boolean d() {
        return ExternalStorageUtils.isAvailable();
    }
}
