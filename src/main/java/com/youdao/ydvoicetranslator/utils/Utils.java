/*
 * Static helpers for the voice views: a network-connectivity check, a dp-to-pixel conversion,
 * forwarding of stats events to a VoiceFragment.VoiceListener, and a mapping of translation
 * language abbreviations to the ones the TTS accepts.
 */
package com.youdao.ydvoicetranslator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youdao.ydvoicetranslator.fragment.VoiceFragment;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all (getActiveNetworkInfo gives null);
        // otherwise it returns whether that network is connected.
        return netWorkInfo != null ? netWorkInfo.isConnected() : false;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 45dp at
        // density 2.75 gives 123.75 + 0.5 = 124.25, which casts to 124.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void doStats(VoiceFragment.VoiceListener logListener, String type, String action) {
        Map<String, String> params = new HashMap<>();
        // Wraps the single type/action pair in a one-entry map and reuses the map overload.
        params.put(type, action);
        doStats(logListener, params);
    }

    public static void doStats(VoiceFragment.VoiceListener logListener, Map<String, String> params) {
        // A null listener makes the stats call a silent no-op.
        if (logListener != null) {
            logListener.doStats(params);
        }
    }

    /**
     * 部分语言TTS支持在利用bing翻译后的简写来查询，部分语言则不可以
     * 需要转换一下
     * @param bingAbbr 当前执行的bing翻译后的带转换的简写
     * @return TTS可执行的简写
     */
    public static String getSupportTTSAbbr(String bingAbbr) {
        // Abbreviations not listed are returned unchanged, and "ko" maps to itself; a null
        // argument throws NullPointerException, because a switch on a String calls hashCode.
        switch (bingAbbr) {
            case "zh-CHS":
                bingAbbr = "chn";
                break;
            case "zh-HK":
                bingAbbr = "hk";
                break;
            case "zh-CHT":
                bingAbbr = "zh";
                break;
            case "en":
                bingAbbr = "eng";
                break;
            case "ja":
                bingAbbr = "jap";
                break;
            case "ko":
                bingAbbr = "ko";
                break;
        }
        return bingAbbr;
    }

}
