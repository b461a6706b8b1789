/*
 * Records statistic events whose names are built from a source tag, forwards page views to Stats,
 * and reports whether the device looks rooted. The install prompt methods store whether the prompt
 * came from a favorite. handleInstalled reads that value together with last_from and
 * last_action_time, and counts an install only if it follows a recorded action within three
 * minutes.
 */
package com.youdao.note.statistics;

import android.os.Build;
import android.text.TextUtils;

import com.youdao.dict.statistics.Stats;
import com.youdao.note.utils.LogCat;

import java.io.File;

public class YNoteStats
{
    private final static LogCat L = LogCat.createInstance(YNoteStats.class);
    
    private final static String category = "ynote";
    
    private static String last_from = null;
    private static long last_action_time = 0;
    private static boolean last_is_favorite = false;
    
    
    /**
     * Logs the action name and clears last_from after every call, whatever the arguments are.
     */
    public static void action(String action, String from) {
        L.i("action : ", action);
        if(!TextUtils.isEmpty(action)) {
            if(!TextUtils.isEmpty(from)) {
                
            }
        }
        last_from = null;
    }
    
    public static void actionSaveToNote(String from) {
        action("index_" + from + "_savetonote", from);
    }
    
    /**
     * Example: from "search" gives "search_install_ynote_show", plus "favorite_install_ynote_show"
     * first when isFavorite is true. The flag is kept for handleInstalled.
     */
    public static void actionInstallYnoteShow(String from, boolean isFavorite) {
        if(isFavorite) {
            action("favorite_install_ynote_show", from);
        }
        last_is_favorite = isFavorite;
        action(from + "_install_ynote_show", from);
    }
    
    public static void actionInstallYnoteChecked(String from, boolean isFavorite) {
        if(isFavorite) {
            action("favorite_install_ynote_checked", from);
        }
        last_is_favorite = isFavorite;
        action(from + "_install_ynote_checked", from);
    }
    
    private static void actionInstallYnoteInstall(String from, boolean isFavorite){
        if(isFavorite) {
            action("favorite_install_ynote_install", from);
        }
        action(from + "_install_ynote_install", from);
    }
    
    public static void handleInstalled() {
        L.i("handle installed");
        long newTime = System.currentTimeMillis(); 
        long time = newTime - last_action_time;
        // The window runs from 0 to 180000 ms, which is three minutes; a negative difference, as
        // happens when the clock has moved backwards, is not counted.
        if(time >=0 && time <= 180000 && !TextUtils.isEmpty(last_from)) {
            actionInstallYnoteInstall(last_from, last_is_favorite);
        }
    }
    
    public static void show(String from) {
        L.i("show : ", from);
        if(!TextUtils.isEmpty(from)) {
            Stats.doPageViewStatistics(from);
        }
    }
    
    /**
     * True if the build tags contain "test-keys" or either of the two system files exists; any
     * error while checking the files gives false.
     */
    private static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }

            file = new File("/system/app/MiuiHome.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable t) {
        }

        return false;
    }
    
    public static String getDeviceLevel() {
        return isDeviceRooted() ? "root" : "user";
    }
}
