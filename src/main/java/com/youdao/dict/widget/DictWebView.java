package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.web.DictHtmlProcessor;
import com.youdao.dict.web.DictHtmlRender;

/**
 * The web view of the older query, wiki and review screens: it shows the pages that
 * DictHtmlRender writes (index, local dictionary entries, wiki entries, loading and end pages) and
 * the web dictionary's HTML, with its words made into query links by DictHtmlProcessor.
 */
public class DictWebView extends WebView {
    private static final String BASE_URL = "file:///android_asset/";

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /** The index page, written once until resetIndexPage (its assets were updated). */
    private static String sIndexPage;

    private OnScrollChangedListener mOnScrollChangedListener;
    /** The last page shown that was not the loading page, shown again when a load is cancelled. */
    private String mContent;
    private boolean mLoading;

    public DictWebView(Context context) {
        super(context);
    }

    public DictWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void resetIndexPage() {
        sIndexPage = null;
    }

    public static void notifyConnectFailed(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public void notifyConnectFailed() {
        notifyConnectFailed(getContext());
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void loadHtmlContent(String html) {
        mLoading = false;
        mContent = html;
        loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /** @return whether the view still holds a page (after the screen came back), so the index need not be shown */
    public boolean pageRestored() {
        return mContent != null;
    }

    public void showIndex() {
        if (sIndexPage == null) {
            sIndexPage = DictHtmlRender.getDictDefaultIndex();
        }
        loadHtmlContent(sIndexPage);
    }

    /** Lets the user select text of the page to copy it, as a held shift key does. */
    public void copyTextFromWebView() {
        KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
        shiftPressEvent.dispatch(this, null, null);
    }

    private void showLoadingPage() {
        mLoading = true;
        loadDataWithBaseURL(BASE_URL, DictHtmlRender.getLoadingTipPage(), "text/html", "utf-8", null);
    }

    public void showStartLoading() {
        showLoadingPage();
    }

    public void showStartLoadingForDict() {
        showLoadingPage();
    }

    public void showStartLoadingForWiki() {
        showLoadingPage();
    }

    /** Ends a load that brought no page: the page shown before it comes back. */
    public void showCancelLoading() {
        if (mLoading) {
            mLoading = false;
            if (mContent != null) {
                loadDataWithBaseURL(BASE_URL, mContent, "text/html", "utf-8", null);
            } else {
                showIndex();
            }
        }
    }

    public void showLoadingTip() {
        loadHtmlContent(DictHtmlRender.getLoadingTipPage());
    }

    public void showFinishReviewPage() {
        loadHtmlContent(DictHtmlRender.getFinishReviewPage());
    }

    public void showLocalDict(YDLocalDictEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeLocalDict(buffer, entity);
        loadHtmlContent(buffer.toString());
    }

    public void showLocalDictForPlayer(YDLocalDictEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeLocalDictForPlayer(buffer, entity, true);
        loadHtmlContent(buffer.toString());
    }

    public void showLocalDictForPlayerWithNoButton(YDLocalDictEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeLocalDictForPlayer(buffer, entity, false);
        loadHtmlContent(buffer.toString());
    }

    public void showLocalDictForRemPlayer(YDLocalDictEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeLocalDictForRemPlayer(buffer, entity, true);
        loadHtmlContent(buffer.toString());
    }

    /** The word first, its entry after a moment. */
    public void showDelayDetail(YDLocalDictEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeDelayLocalDict(buffer, entity);
        loadHtmlContent(buffer.toString());
    }

    /** The word, its entry behind a tap. */
    public void showHiddenDetail(YDLocalDictEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeHiddenLocalDict(buffer, entity);
        loadHtmlContent(buffer.toString());
    }

    public void showWikiEntity(YDDict.YDWikiEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeWikiEntity(buffer, entity);
        loadHtmlContent(buffer.toString());
    }

    public void showWikiList(YDDict.YDWikiListEntity entity) {
        StringBuilder buffer = new StringBuilder();
        DictHtmlRender.writeWikiList(buffer, entity);
        loadHtmlContent(buffer.toString());
    }

    public void showWebDict(YDDict.YDWebDictEntity entity) {
        loadHtmlContent(new DictHtmlProcessor(entity.result, entity.input).getProcessedString());
    }

    /** Shows the web result and puts its word at the top of the query history. */
    public void showAndBufferWebDict(YDDict.YDWebDictEntity entity, QueryWordsHistory history) {
        showWebDict(entity);
        history.addHistory(new WordHistory(entity.input, "", DictApplication.getInstance().getLanguageId()));
    }
}
