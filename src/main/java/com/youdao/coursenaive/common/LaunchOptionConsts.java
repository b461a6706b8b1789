/*
 * Key names read from the React launch-options Bundle.
 */
package com.youdao.coursenaive.common;

public class LaunchOptionConsts {
    public static String LAUNCH_OPTION_DEBUG = "debug";
    public static String LAUNCH_OPTION_BASE_URL = "baseUrl";

}
