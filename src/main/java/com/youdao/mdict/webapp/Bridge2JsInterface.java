/*
 * Bridge object whose @JavascriptInterface methods page script can call once it is added to a
 * WebView. Script can open a native image pager, forward action and show statistics, and pop up a
 * tooltip dialog for a tag. Context and WebView are held through weak references, so the bridge
 * does not keep them alive. Bridge calls do not arrive on the UI thread, so showTip posts its
 * dialog work to the activity's UI thread.
 */
package com.youdao.mdict.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.ToolTipView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class Bridge2JsInterface {

    public static final String DOMAIN = "bridge2";

    private WeakReference<Context> mContext;

    private WeakReference<WebView> mWebView;

    @JavascriptInterface
    public void onPicDetail(String pos, String urls) {
        // The page sends a 1-based position as a string; "3" becomes index 2.
        int currentPos = Integer.valueOf(pos) - 1;
        openPic(mContext.get(), currentPos, urls);
    }

    @JavascriptInterface
    public void doActionStatistics(String action, String type) {
        // Events missing either the action or the type are dropped instead of being recorded.
        if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(type)) {
            Stats.doActionStatistics(action, null, type);
        }
    }

    @JavascriptInterface
    public void doShowStatistics(String show, String type) {
        if(!TextUtils.isEmpty(show) && !TextUtils.isEmpty(type)) {
            Stats.doShowStatistics(show, null, type);
        }
    }
    @JavascriptInterface
    public void showTip(final String tag, int webX,int webY) {
        Context ct = mContext.get();
        // No tooltip is shown when Util.isHorizontalMode reports true or the context has been
        // collected.
        if (ct == null || Util.isHorizontalMode(mContext.get())) {
            return;
        }
        // Unwraps ContextWrapper layers until an Activity is found; for example, a theme wrapper
        // around an activity yields that activity. If the chain ends at some other context,
        // nothing is shown.
        while (ct instanceof ContextWrapper) {
            if (ct instanceof Activity) {
                break;
            }
            ct = ((ContextWrapper) ct).getBaseContext();
        }
        Activity activity = null;
        if(ct instanceof Activity){
            activity = (Activity)ct;
        }
        if(activity != null){
            final Activity finalActivity = activity;
            final Context finalCt = ct;
            // Dialog and view work must run on the UI thread, so it is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LongmanUtils.getLongmanTipMessage(finalCt, tag.toLowerCase());
                    ToolTipView toolTipView = (ToolTipView) LayoutInflater.from(finalCt).inflate(R.layout.view_tooltip_wraper, null);
                    toolTipView.setMessage(LongmanUtils.getLongmanTipMessage(finalCt,tag.toLowerCase()));
                    // Showing a dialog on a finishing activity is skipped.
                    if(!finalActivity.isFinishing()){
                        try{
                            AlertDialog dialog = new AlertDialog.Builder(finalCt).setView(toolTipView).setCancelable(true).show();
                        }catch (Throwable t) {
                            // Failures showing the dialog are ignored.
                        }
                    }
                }
            });
        }
    }
    /**
     * Private so every instance is built with a context and a view.
     */
    private Bridge2JsInterface() {
    }

    public Bridge2JsInterface(Context ct, WebView webView) {
        mContext = new WeakReference<Context>(ct);
        mWebView = new WeakReference<WebView>(webView);
    }

    /**
     * Expects the URLs in one string separated by "|"; the split escapes it because split takes a
     * regex. With "a|b|c" and position 1 the pager opens on "b". A position outside the list, such
     * as -1 or 3, falls back to the first URL.
     */
    public static void openPic(Context context, int currentPosition, String urls) {
        ArrayList<String> urlList = new ArrayList<String>();
        if (urls.contains("|")) {
            urlList.addAll(Arrays.asList(urls.split("\\|")));
        } else {
            urlList.add(urls);
        }
        int realPos = currentPosition;
        if (realPos < 0 || realPos >= urlList.size()) {
            realPos = 0;
        }
        String currentUrl = urlList.get(realPos);

        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("currentUrl", currentUrl);
        intent.putStringArrayListExtra("urls", urlList);
        context.startActivity(intent);
        // The fade transition is applied only when the context is an Activity.
        if(context instanceof Activity) {
            ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
