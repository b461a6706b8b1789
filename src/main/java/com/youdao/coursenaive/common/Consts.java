/*
 * Shared keys, paths and a URL template for the React screens.
 */
package com.youdao.coursenaive.common;

import com.youdao.dict.resourcemanager.core.ResourceManager;

public class Consts {
    public final static String INTENT_RN_ACTIVITY_BUNDLE = "intent_rn_activity_bundle";
    public final static String BUNDLE_FILE_LOCATION = "/naive/index37.android.bundle";
    /**
     * Resolved once at class load, so ResourceManager must already know its resource directory
     * when Consts is first touched.
     */
    public final static String BUNDLE_FILE_PATH = ResourceManager.getInstance().getResourceDir() + BUNDLE_FILE_LOCATION;
    public final static String USER_OPTION_URL = "http://learn.example/course3/api/user/tag/update?addTags=%s";
}
