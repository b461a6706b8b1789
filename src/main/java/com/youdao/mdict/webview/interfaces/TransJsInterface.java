/*
 * Lets a page look up a selected word in two ways. One runs a QueryWordsTask on the WebView; the
 * other shows a QuickQueryService popup with an arrow at the word. The page sends the word's
 * position as fractions, which are converted into clamped screen pixels. The WebView and Context
 * are held weakly and must be set through setWebView and setContext before any page call, because
 * every method reads both references directly.
 */
package com.youdao.mdict.webview.interfaces;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.QueryWordsTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.services.QuickQueryService;

import java.lang.ref.WeakReference;

public class TransJsInterface {

    protected WeakReference<WebView> mWebView = null;
    protected WeakReference<Context> mContext = null;

    public void setWebView(WebView web) {
        mWebView = new WeakReference<WebView>(web);
    }

    public void setContext(Context ctx) {
        mContext = new WeakReference<Context>(ctx);
    }

    @JavascriptInterface
    public void queryWordsWithPosition(String word) {
        if (mWebView.get() != null) {
            QueryWordsTask task = new QueryWordsTask(mWebView.get());
            task.execute(new String[] {
                    word
            });
        }
    }

    /**
     * Whether the popup opens below the word; recomputed on each portrait lookup.
     */
    private boolean mBelowWord = true;

    /**
     * @brief 将翻译结果展示的接口
     * 
     * @param word 单词、句子
     * @param x 单词、句子所在位置的X坐标占屏幕宽度的比例
     * @param y 单词、句子所在位置的Y坐标占webView高度的比例
     */
    @JavascriptInterface
    public String queryWordNative(String word, float x, float y) {
        // Returns "" when the word is empty or either reference has been cleared, and null once a
        // lookup goes ahead.
        String result = "";
        if (!StringUtils.isEmpty(word) && mContext.get() != null && mWebView.get() != null) {
            result = null;
            if (Util.isHorizontalMode(mContext.get())) {
            } else {
                int yDown = getY(y);
                int xLeft = getX(x);
                mBelowWord = checkShowBelowOrUp(yDown);

                QuickQueryService.showWithArrow(mWebView.get(), mContext.get(),
                        word, xLeft, yDown, mBelowWord, QuickQueryService.QuickQueryType.QUERY);
            }
        }
        return result;
    }

    @JavascriptInterface
    public String closeNativeQueryWord() {
        if (mContext.get() != null) {
            QuickQueryService.close(mContext.get());
        }
        return null;
    }

    /**
     * Turns the fraction of screen width into pixels. It then clamps the result so the popup keeps
     * a margin of padding plus corner radius plus 8dp from each screen edge. Example: screen 1080
     * and margin 40 give x 0.01 → 10, raised to 40, and x 0.99 → 1069, lowered to 1040.
     */
    private int getX(float x) {
        int refX = (int) (Util.getScreenWidth(mContext.get()) * x);
        int minOffsetVal = mContext.get().getResources()
                .getDimensionPixelSize(R.dimen.quick_query_padding)
                + mContext.get().getResources()
                        .getDimensionPixelSize(R.dimen.quick_query_bg_shape_radius)
                + Util.dip2px(mContext.get(), 8);
        int maxOffsetVal = Util.getScreenWidth(mContext.get()) - minOffsetVal;
        if (refX < minOffsetVal) {
            refX = minOffsetVal;
        } else if (refX > maxOffsetVal) {
            refX = maxOffsetVal;
        }
        return refX;
    }

    /**
     * Turns the fraction of WebView height into pixels and adds the view's top on screen, then
     * clamps the result into 0 to screen height. Example: height 1000, top 200 and y 0.5 give 700.
     */
    protected int getY(float y) {
        WebView webView = mWebView.get();

        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int top = location[1];
        int height = webView.getHeight();

        int yPos = (int) (height * y);
        yPos += top;    // 单词在屏幕上的位置
        if (yPos < 0) {
            yPos = 0;
        } else if (yPos >= Util.getScreenHeight(mContext.get())) {
            yPos = Util.getScreenHeight(mContext.get());
        }
        return yPos;
    }

    /**
     * When the visible WebView is at least twice the popup's default height, the popup goes below
     * a word at or above the view's middle and above any word lower down. In a shorter view, it
     * goes below only if the default height fits under the word on screen. Example: visible top
     * 100 and height 800 give middle 500, so y 450 shows below.
     */
    private boolean checkShowBelowOrUp(int y) {
        boolean result = true;

        int viewInitH = mContext.get().getResources()
                .getDimensionPixelSize(R.dimen.quick_query_default_height);

        Rect rect = new Rect();
        mWebView.get().getGlobalVisibleRect(rect);
        int top = rect.top;
        int webviewH = rect.height();

        if (webviewH >= viewInitH * 2) {
            int middle = top + webviewH / 2;
            result = y <= middle;
        } else {
            result = (y + viewInitH) <= Util.getScreenHeight(mContext.get());
        }

        return result;
    }
}
