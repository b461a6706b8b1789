/*
 * Decides where a link tapped inside an article WebView goes. URLs starting with "about" stay in
 * the WebView. Other links go to an external handler, an infoline screen or a Baike search. The
 * Context is held weakly, so once it has been collected every link falls back to the WebView's own
 * loading.
 */
package com.youdao.mdict.webview.clients;

import android.content.Context;
import android.webkit.WebView;

import com.youdao.baike.activity.BaikeActivity;
import com.youdao.dict.common.utils.InfoLineUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.WebFactory;

import java.lang.ref.WeakReference;

public class ArticleWebViewClient extends BaseWebViewClient {
    private WeakReference<Context> mContext = null;
    
    public ArticleWebViewClient(Context context) {
        mContext = new WeakReference<>(context);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean rst = false;
        // Returning true tells the WebView the link was handled here. The false path, taken for
        // "about" URLs or a lost Context, lets the WebView load the link itself.
        if (!url.startsWith("about") && mContext != null && mContext.get() != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // The branches are checked in order, so a Baike URL that also carries tag=external
                // still opens externally.
                if (url.startsWith("http://maps.google.com/") || url.startsWith("http://www.youtube.com/") || url.startsWith("http://market.android.com/")) {
                    Util.openExternalUrl(mContext.get(), url);
                } else if (url.contains("&tag=external") || url.contains("?tag=external")) {
                    Util.openExternalUrl(mContext.get(), url);
                } else if(UrlUtils.isBaikeUrl(url)) {
                    goToBaike(url);
                } else {
                    InfoLineUtils.openInfolineUrl(mContext.get(), url);
                }
            } else {
                // Any scheme other than http or https, such as tel: or mailto:, is handed off
                // externally.
                Util.openExternalUrl(mContext.get(), url);
            }
            rst = true;
        }
        
        return rst;
    }
    
    private void goToBaike(String url) {
        // The extracted key is used both as the Baike query and as the statistics label.
        String word = UrlUtils.extractBaikeSearchKey(url);
        WebFactory.startBaike(mContext.get(), null, true, word, BaikeActivity.BaikeFrom.Dict_infoline_detail);
        Stats.doActionStatistics("wiki_query", word, "word_of_article");
    }
}
