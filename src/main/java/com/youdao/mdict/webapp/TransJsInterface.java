/*
 * Bridge that page script calls for word lookups. queryWordsWithPosition runs a QueryWordsTask on
 * the WebView. queryWordNative turns the page's relative tap position into screen pixels and opens
 * the QuickQueryService popup, with its arrow above or below the word. closeNativeQueryWord closes
 * the popup. setContext must be called before queries, as both base classes do right after
 * construction, because the coordinate helpers read mContext.
 */
package com.youdao.mdict.webapp;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.QueryWordsTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.services.QuickQueryService;

import java.lang.ref.WeakReference;

public class TransJsInterface {
    
    protected WeakReference<WebView> mWebView = null;
    
    protected WeakReference<Context> mContext = null;
    
    /**
     * Holds the direction chosen for the most recent popup.
     */
    private boolean mBelowWord = true;
    
    public TransJsInterface(WebView view){
        setWebView(view);
    }
    
    public void setWebView(WebView view){
    	mWebView = new WeakReference<WebView>(view);
    }
    public void setContext(Context context){
        mContext = new WeakReference<Context>(context);
    }
    
    @JavascriptInterface
    public void queryWordsWithPosition(String str) {
        if (mWebView.get() != null) {
            new QueryWordsTask(mWebView.get()).execute(new String[] { str  });
        }
    }
    
    @JavascriptInterface
    public String queryWordNative(String word, float xRate, float yRate) {
        if(word == null || word.trim().equals("") 
                || mContext.get() == null || mWebView.get() == null){
            return ""; // return empty string on invalid input
        }
        // Landscape mode returns null, not the empty string used for invalid input.
        if(Util.isHorizontalMode(mContext.get())){
            return null;
        }
        
        // xRate is a fraction of the screen width and yRate a fraction of the WebView height.
        final int x = getX(xRate);
        final int y = getY(yRate);
        
        // decide whether the word tip is shown below or above the word
        mBelowWord = checkShowBelowOrUp(y);
        
        QuickQueryService.showWithArrow(mWebView.get(), mContext.get(), word, x, y, mBelowWord,
                QuickQueryService.QuickQueryType.QUERY);

        // return nothing
        return null;
    }
    
    @JavascriptInterface
    public String closeNativeQueryWord() {
        if(mContext.get() != null){
            QuickQueryService.close(mContext.get());
        }
        // return nothing
        return null;
    }
    
    /**
     * Clamps x so the popup keeps a margin of padding plus corner radius plus 8dp from both edges.
     * For example, on a 1080px screen with a 40px margin, xRate 0.99 gives 1069, which is clamped
     * to 1040.
     */
    private int getX(float xRate){
        // keep x away from the screen edges
        int x, xMin, xMax;
        x = (int) (Util.getScreenWidth(mContext.get()) * xRate);
        xMin = mContext.get().getResources().getDimensionPixelSize(R.dimen.quick_query_padding) 
                + mContext.get().getResources().getDimensionPixelSize(R.dimen.quick_query_bg_shape_radius)
                + Util.dip2px(mContext.get(), 8);
        xMax = Util.getScreenWidth(mContext.get()) - xMin;
        if(x < xMin){
            x = xMin;
        }else if(x > xMax){
            x = xMax;
        }
        return x;
    }
    
    /**
     * Offsets by the WebView's top on screen: with top 200, height 1000 and yRate 0.5, y is 700.
     * The result is then clamped to the range from 0 to the screen height.
     */
    protected int getY(float yRate){
        WebView webView = mWebView.get();
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int webviewTop = location[1];
        int webviewH = webView.getHeight();
        
        int y = (int) (webviewH * yRate);
        y += webviewTop;
        if(y < 0){
            y = 0;
        }else if(y >= Util.getScreenHeight(mContext.get())){
            y = Util.getScreenHeight(mContext.get());
        }
        return y;
    }
    
    /**
     * If the visible area is at least twice the popup height, the popup goes below words in its
     * upper half. For example, with top 100 and height 1200 the threshold is 700, so y 700 is
     * shown below and y 701 above. Otherwise it goes below unless it would run past the screen
     * bottom.
     */
    private boolean checkShowBelowOrUp(int y){
        int quickQueryVeiwH = mContext.get().getResources().getDimensionPixelSize(R.dimen.quick_query_default_height);
        Rect rect = new Rect();
        mWebView.get().getGlobalVisibleRect(rect);
        int visibleH = rect.height();
        boolean below = true;
        if(visibleH >= 2 * quickQueryVeiwH){
            int visibleTop = rect.top;
            int th = visibleTop + visibleH / 2;
            
            // word in the upper half of the visible region, show below
            below = y <= th;
        }else{
            below = y + quickQueryVeiwH > Util.getScreenHeight(mContext.get())? false: true;
        }
        return below;
    }
    
    
}
