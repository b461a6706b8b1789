/*
 * Web page for an article that adds a share menu and a one-time hint over the page. initViews
 * reads the article JSON and the target url, logs a push click when the push-from extra is set,
 * and binds webView. The url comes from the launch Uri's url parameter or, without a Uri, from the
 * url extra. The menu can share a text built from the article, run a script in the page to share
 * its body, or open the url in an external browser. setTitle is emptied, so titles passed to it
 * are dropped.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.msg.PushMessageFactory;

import org.json.JSONObject;

public class DailyArticleActivity extends YDWebActivity {

    JSONObject article;
    private PopupWindow hint;

    private String url;

    @Override
    protected void initViews() {
        super.initViews();

        // Any parse failure, including a missing extra, is swallowed and leaves article null;
        // getShareSentence covers that case with its own catch.
        try {
            article = new JSONObject(getIntent().getStringExtra("article"));
        } catch (Exception e) {
            // ignore any exception
        }

        Intent intent = getIntent();
        url = null;
        // A launch Uri wins over the url extra even when it has no url parameter, which leaves url
        // null.
        if (intent.getData() != null) {
            url = intent.getData().getQueryParameter("url");
        } else {
            url = intent.getStringExtra("url");
        }

        String pushFrom = intent
                .getStringExtra(PushMessageFactory.PushMessage.PUSH_FROM);
        if (!TextUtils.isEmpty(pushFrom)) {
            Stats.doPushEventStatistics("push",
                    "push_recommendation_click",
                    PushManager.getPushFromWhere(), url, null, null, pushFrom);
        }

        // showHint anchors its popup to this view, and the note-share menu item runs its script in
        // it.
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.double_lang, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        Util.getString(R.string.share));
                intent.putExtra(Intent.EXTRA_TEXT, getShareSentence());
                startActivity(intent);
                Stats.doEventStatistics("index",
                        "index_article_share", "");
                break;

            case R.id.share_to_ynote:
                webView.loadUrl("javascript:YNoteShare.shareToYnote(document.body.innerHTML);");
                // Each share-to-note or open action records the url in the statistics call.
                Stats.doEventStatistics("index",
                        "index_article_savetonote", null,
                        url);
                break;

            case R.id.open:
                Util.openExternalUrl(this, url);
                Stats.doEventStatistics("index",
                        "index_article_openbybrowser", null,
                        url);
                break;
            default:
                // Other items go to the parent's handling; items handled here return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private String getShareSentence() {
        // The url, or an empty string when url is null, is the fallback when article is null or
        // building fails, so the result is never null.
        String s = url != null ? url : "";
        try {
            StringBuffer sb = new StringBuffer(article.optString("title"));
            // opt returns null for an absent key and StringBuffer appends that as the text null,
            // so a missing summary or url shows up literally.
            sb.append("\n").append(article.opt("summary")).append("\n")
                    .append(article.opt("url")).append(" #")
                    .append(Util.getString(R.string.index_article))
                    .append("# @").append(Util.getString(R.string.youdao_dict));
            s = sb.toString();
        } catch (Exception e) {
            // ignore any exception
        }
        return s;
    }

    @Override
    protected void onDestroy() {
        // Dismissing the popup before destroy keeps its window from outliving the activity.
        if (hint != null)
            hint.dismiss();
        super.onDestroy();
    }

    @Override
    protected void showHint() {
        final DictApplication app = DictApplication.getInstance();
        if (!app.hasNotifyShareToYNote()) {
            // The flag is set before the hint is shown, so the hint appears at most once even if
            // this method runs again.
            app.setNotifyShareToYNote(true);
            View tv = getLayoutInflater().inflate(
                    R.layout.hint, null, false);
            hint = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            hint.showAtLocation(webView, Gravity.TOP | Gravity.RIGHT, 0, 0);

            final View hint_mask = findViewById(R.id.mask);
            hint_mask.setVisibility(View.VISIBLE);
            hint_mask.bringToFront();

            View.OnTouchListener listener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch on either the mask or the hint closes the popup, detaches the mask
                    // listener and fades out and hides the mask.
                    if (hint != null && hint.isShowing())
                        hint.dismiss();
                    hint_mask.setOnTouchListener(null);
                    hint_mask.startAnimation(AnimationUtils
                            .loadAnimation(DailyArticleActivity.this,
                                    R.anim.out_alpha));
                    hint_mask.setVisibility(View.GONE);
                    // Returning false leaves the touch unconsumed, so it still reaches the view's
                    // normal handling.
                    return false;
                }

            };
            hint_mask.setOnTouchListener(listener);
            tv.setOnTouchListener(listener);
        }
    }
}
