/*
 * Records usage events for the install prompts of a companion note app and of a bundled app,
 * passing each event to Stats and keeping static state shared by all callers. The show and checked
 * calls go through action, which stores the prompt's source and a timestamp. handleYnoteInstalled
 * later reads that state to credit an install to the prompt seen within the last three minutes. An
 * empty source clears the stored one, so a later install is logged as a generic guide event
 * instead.
 */
package com.youdao.note.statistics;

import android.os.Build;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.statistics.Stats;

import java.io.File;

public class BindStats {
    private static final Object TAG = "BindStats";
    public static String category = "translator_union7";
    public static String BIND_PACKAGE_NAME = "com.youdao.translator";
    private static String last_from;
    private static boolean last_is_favorite;
    private static long last_action_time;
    
    /**
     * Logs the event and stores from and the time only when both action and from are non-empty.
     * Otherwise nothing is sent, last_from is cleared and the timestamp is left unchanged.
     */
    public static void action(String cat, String action, String from) {
        YLog.i(TAG, "action : " + action);
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(from)) {
            last_from = null;
            return;
        }

        Stats.doEventStatistics(cat, action, "");
        last_from = from;
        last_action_time = System.currentTimeMillis();
    }

    /**
     * Sends the bundle source setting as the label and refreshes the timestamp, so generic events
     * also restart the three-minute window.
     */
    public static void actionBundle(String cat, String action) {
        Stats.doEventStatistics(cat, action,
                DictSetting.GET_BUNDLE_FROM.toString());
        last_action_time = System.currentTimeMillis();
    }

    /**
     * Both parts read the same mutable category field; from "menu" with "translator_union7" gives
     * "menu_install_translator_union7_show".
     */
    public static void actionInstallBindShow(String from) {
        actionBundle(BindStats.category, from + "_install_" + category
                + "_show");
    }

    public static void actionInstallBindChecked(String from) {
        actionBundle(BindStats.category, from + "_install_" + category
                + "_checked");
    }

    public static void actionInstallBindInstallShow() {
        actionBundle(BindStats.category, "install_+" + category);
    }
    
    public static void actionInstallBindInstall() {
        long delta = System.currentTimeMillis() - last_action_time;
        // The window is 1000 * 60 * 3 = 180000 ms; a negative delta, from a clock moved backwards,
        // is also rejected.
        if (delta >= 0 && delta <= 1000 * 60 * 3) {
            actionBundle(BindStats.category, "guide_install_" + category
                + "_install");
        }
    }

    public static void actionSaveToNote(String from) {
        action("ynote", "index_" + from + "_savetonote", from);
    }

    /**
     * A favourite prompt sends an extra event first. The flag is stored so that
     * handleYnoteInstalled can replay the same pair on install.
     */
    public static void actionInstallYnoteShow(String from, boolean isFavorite) {
        if (isFavorite) {
            action("ynote", "favorite_install_ynote_show", from);
        }
        last_is_favorite = isFavorite;
        action("ynote", from + "_install_ynote_show", from);
    }

    public static void actionInstallYnoteChecked(String from, boolean isFavorite) {
        if (isFavorite) {
            action("ynote", "favorite_install_ynote_checked", from);
        }
        last_is_favorite = isFavorite;
        action("ynote", from + "_install_ynote_checked", from);
    }

    /**
     * Reached only from handleYnoteInstalled, with the stored source and flag.
     */
    private static void actionInstallYnoteInstall(String from, boolean is_favorite) {
        if (is_favorite) {
            action("ynote", "favorite_install_ynote_install", from);
        }
        action("ynote", from + "_install_ynote_install", from);
    }

    public static void handleYnoteInstalled() {
        YLog.i(TAG, "handle installed");
        long delta = System.currentTimeMillis() - last_action_time;
        if (delta >= 0 && delta <= 1000 * 60 * 3) {
            // With no stored source, for example after a prompt whose from was null, the install
            // is logged as one generic bundle event.
            if (TextUtils.isEmpty(last_from)) {
                actionBundle("ynote", "guide_install_ynote_install"); 
            } else {
                actionInstallYnoteInstall(last_from, last_is_favorite);
            }
        }
    }

    /**
     * Empty page names are skipped without logging a page view.
     */
    public static void show(String page) {
        YLog.i(TAG, "show : " + page);
        if (!TextUtils.isEmpty(page))
            Stats.doPageViewStatistics(page);
    }
    /**
     * Returns true if the build tags contain "test-keys" or if either file exists. Any exception
     * while checking files counts as not rooted.
     */
    private static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
            File file2 = new File("/system/app/MiuiHome.apk");
            if (file2.exists()) {
                return true;
            }
        } catch (Throwable e1) {
        }
        return false;
    }
    public static String getDeviceLevel(){
        return isDeviceRooted() ? "root" : "user";
    }
}
