/*
 * Tracks whether the user has seen each marked feature, using boolean flags in a SharedPreferences
 * file keyed by class name plus a text tag. The first construction on fresh preferences seeds two
 * flags as true. checkVisited shows a "new" icon beside a TextView while its flag is true, and
 * setVisited writes false. Env.init must have run first, because the constructor reads
 * Env.context().
 */
package com.youdao.dict.env;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.common.utils.Util;

/**
 * 用于保存并检测 "新特性" 访问状态 信息
 */
public class NewStatus {
    private SharedPreferences prefs;
    /**
     * 储存 new_status 信息的文件
     */
    private static final String PREF_NEWSTATUS = "NewStatus_Pref_File";
    /**
     * 第一次初始化标志，用于向 PREF_NEWSATUS 写入所有新副本在安装后第一次打开时的 new status 标志
     */
    private static final String PREF_FIRST_INITIALIZATION = "NewStatus_First_Initialization";

    private static NewStatus instance = null;

    public NewStatus() {
        prefs = Env.context().getSharedPreferences(PREF_NEWSTATUS, 0);

        // The marker defaults to true when absent, so seeding happens once per fresh preferences
        // file.
        boolean isFirst = prefs.getBoolean(PREF_FIRST_INITIALIZATION, true);
        if (isFirst) {  // 如果是第一次打开新副本，则向 new_status 中 "写入" 所有新副本功能标注
            AddNewItem(OfflineDictDownloadManageListActivity.class, "19", true);
            AddNewItem(DictPreferenceActivity.class, "down_manager", true);

            prefs.edit().putBoolean(PREF_FIRST_INITIALIZATION, false).commit(); // 将 PREF_FIRST_INITIALIZATION 标志置位
        }
    }

    public static NewStatus getInstance() {
        if (instance == null)
            instance = new NewStatus();

        return instance;
    }

    /**
     * 为新的新特性添加记录
     */
    private void AddNewItem(Class<?> myClass, String text, boolean value) {
        String key = getKey(myClass, text);

        // save status flag value to file
        prefs.edit().putBoolean(key, value).commit();
    }

    private String getKey(Class<?> myClass, String text) {
        // For example, DictPreferenceActivity with "down_manager" gives
        // com.youdao.dict.activity.DictPreferenceActivity_down_manager.
        return myClass.getName() + "_" + text;
    }

    /**
     * 检测 {新特性} 的访问情况，如果尚未访问，在特性旁显示 "New" 标志
     */
    public void checkVisited(TextView tv, Class<?> myClass, String text) {
        String key = getKey(myClass, text);
        // Unknown keys read as false, so features that were never seeded show no icon.
        boolean flag = prefs.getBoolean(key, false);

        if (flag) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_new, 0);

            // 文字图片分开
            int px = Util.dip2px(Env.context(), 5);
            // 5dp scaled to this screen's density.
            tv.setCompoundDrawablePadding(px);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 标记 {新特性} 已经被访问
     */
    public void setVisited(TextView tv, Class<?> myClass, String text) {
        String key = getKey(myClass, text);

        // commit writes synchronously before the refresh, so checkVisited reads false and clears
        // the icon at once.
        prefs.edit().putBoolean(key, false).commit();
        checkVisited(tv, myClass, text);
    }

    public void setVisited(Class<?> myClass, String text) {
        String key = getKey(myClass, text);

        prefs.edit().putBoolean(key, false).commit();
    }

}
