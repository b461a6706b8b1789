/*
 * Shows a fixed web page in a WebView with JavaScript and DOM storage turned on, and nests
 * QuestionStore, a process-wide singleton holding the question text and description that
 * AskQuestionActivity saves, restores and clears. The store is reached only through getInstance
 * and has no persistence of its own, so its values last only as long as the process.
 */
package com.youdao.qanda.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityGoodQuestionBinding;

public class GoodQuestionActivity extends BaseActivity<ActivityGoodQuestionBinding> {

    private static final String URL_GOOD_QUESTION = "http://cdn.example/dict/h5/goodQuestion/goodQuestion.html";

    public static class QuestionStore{
        /**
         * Created eagerly when the class loads, so getInstance never returns null.
         */
        private static QuestionStore sQuestionStore = new QuestionStore();
        /**
         * Both fields start as empty strings rather than null, matching the empty defaults
         * AskQuestionActivity restores and clears to.
         */
        private String question = "";
        private String questionDesc = "";
        private QuestionStore(){}
        public void setQuestion(String question) {
            this.question = question;
        }
        public String getQuestionDesc() {
            return questionDesc;
        }
        public void setQuestionDesc(String questionDesc) {
            this.questionDesc = questionDesc;
        }
        public static QuestionStore getInstance() {
            return sQuestionStore;
        }
        public String getQuestion() {
            return question;
        }
    }

    public static void nav2(Context from) {
        Intent intent = new Intent(from, GoodQuestionActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_question;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding.webview.loadUrl(URL_GOOD_QUESTION);
        setWebSettings(binding.webview);
    }

    /**
     * Starts the activity the same way as nav2.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, GoodQuestionActivity.class);
        context.startActivity(intent);
    }

    protected void setWebSettings(WebView webView) {
        // A null view is skipped without error.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 缓存模式
            // Zoom is switched off both for controls and for gestures, so the page stays at its
            // fitted scale.
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Wide viewport together with overview mode lets the page use its own viewport width
            // and starts zoomed out so that width fits the screen.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

}
