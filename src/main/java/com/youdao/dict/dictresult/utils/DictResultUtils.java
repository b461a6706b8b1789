/*
 * Helpers for result text and the result WebView. One helper flattens a mixed list of strings and
 * maps into a string with <b> markup. The others run a script in the page to clear what is shown.
 * The clearing methods depend on the loaded page defining window.clearDoc or an element with id
 * result, and the Java side cannot see whether the script succeeded.
 */
package com.youdao.dict.dictresult.utils;

import android.os.Build;
import android.webkit.WebView;

import com.google.gson.internal.LinkedTreeMap;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;

import java.util.List;

/**
 * 查询操作时候  一些工具集合
 */
public class DictResultUtils {
    private static final String TAG = "DictResultUtils";

    @SuppressWarnings("unchecked")
    public static String extractFromLi(List<Object> inLi) {
        String transResult = "";
        if (!Utils.isEmptyList(inLi)) {
            for (Object object : inLi) {
                LinkedTreeMap<String, String> maps = null;
                try {
                    // A null element passes this cast and appends the text null; a non-String
                    // element throws ClassCastException, which sends it to the map branch.
                    transResult += (String) object;
                } catch (Exception e) {
                    try {
                        // The generic arguments are erased, so this cast only checks for
                        // LinkedTreeMap; any other type, such as a number, is logged and skipped
                        // because maps stays null.
                        maps = (LinkedTreeMap<String, String>) object;
                    } catch (Exception e1) {
                        YLog.d(TAG, e1.toString());
                    }
                    if (maps != null) {
                        if ("highlight".equals(maps.get("@action"))) {
                            transResult += "<b>" + maps.get("#text") + "</b>";
                        } else {
                            // A map without #text appends the text null.
                            transResult += maps.get("#text");
                        }
                    }
                }
            }
        }
        return transResult;

    }

    public static void clearResultData(WebView webViewerClient) {
        //兼容要求4.4以上才有的原生js方法  低于4.4的都直接调用loadUrl
        try {
            // evaluateJavascript exists from API 19 (KITKAT); older versions run the same call
            // through a javascript: URL, and any exception from the first attempt also falls back
            // to loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webViewerClient.evaluateJavascript("window.clearDoc();", null);
            } else {
                webViewerClient.loadUrl("javascript:window.clearDoc();");
            }
        } catch (Exception e) {
            webViewerClient.loadUrl("javascript:window.clearDoc();");
        }
    }


    public static void clearResultDataWithOutHeight(WebView webViewerClient) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Empties only the inner HTML of the element with id result and leaves the rest of
                // the page as it is.
                webViewerClient.evaluateJavascript("document.getElementById('result').innerHTML='';", null);
            } else {
                webViewerClient.loadUrl("javascript:document.getElementById('result').innerHTML='';");
            }
        } catch (Exception e) {
            webViewerClient.loadUrl("javascript:document.getElementById('result').innerHTML='';");
        }
    }

}
