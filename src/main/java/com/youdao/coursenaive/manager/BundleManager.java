/*
 * Reports whether the React bundle file exists at the fixed path in Consts.
 */
package com.youdao.coursenaive.manager;

import com.youdao.coursenaive.common.Consts;

import java.io.File;

public class BundleManager {

    public static boolean bundleFileExist() {
        File bundleFile = new File(Consts.BUNDLE_FILE_PATH);
        return bundleFile.exists();
    }
}
