/*
 * Shows one dictionary's entry for a word in a web view and switches among loading, error and
 * no-result panels. query reads the intent: a definition in the extras is rendered at once, and
 * otherwise a DictRequest goes to the shared QueryService. In that case the answer arrives in
 * gotRenderEvent, which renders only the part keyed by the requested dictionary id. queryDictId
 * and queryDictName carry the id and title from query to that callback. mRequest keeps the last
 * request so the retry button can resend it.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.ad.InjectBottomAd;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictMultiWebView;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Activity to show the detail of one dictionary
 * */

public class DictDetailActivity extends DictBaseActivity
        implements QueryEventHandler,View.OnClickListener {
    /**
     * Shared query service; results come back through this activity's QueryEventHandler methods.
     */
    protected QueryService queryServer = QueryService.getInstance();
    public static final String EXTRA_KEY_WORD = "word";
    public static final String EXTRA_KEY_DICT_ID = "dictId";
    public static final String EXTRA_KEY_DICT_NAME = "dictName";
    public static final String EXTRA_KEY_FROM = "from";
    public static final String EXTRA_KEY_DEFINITION = "definition";
    DictMultiWebView mWebView;
    View errorView;
    View noResultView;
    LinearLayout loadingView;
    DictRequest mRequest;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Paired with the onDestroy call on the same manager.
        DictActivityManager.getInstance().onCreate(this);

        // The content view is set through the ad helper before any findViewById below.
        InjectBottomAd.setContentView(R.layout.dict_result_detail,this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupStatusBar();

        mWebView = (DictMultiWebView) findViewById(R.id.web);
        mWebView.setIsSimpleRenderFinished(true);
        mWebView.initDefaultSetting();
        mWebView.loadHTML();
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        noResultView = findViewById(R.id.no_result);

        findViewById(R.id.btn_retry).setOnClickListener(this);

        // Runs last because query touches the web view and the three panels found above.
        query(getIntent());
    }

    protected void setupStatusBar() {
        // The flags apply only from Lollipop on; clearing translucent status lets the window draw
        // the status bar background itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a new word; the new intent is passed straight to query.
        query(intent);
    }

    /**
     * Set by query and read in gotRenderEvent to pick the matching result and its title.
     */
    private String queryDictId;
    private String queryDictName;

    public void query(Intent intent) {
        String word = intent.getStringExtra(EXTRA_KEY_WORD);
        String dictId = intent.getStringExtra(EXTRA_KEY_DICT_ID);
        String dictName = intent.getStringExtra(EXTRA_KEY_DICT_NAME);
        String definition = intent.getStringExtra(EXTRA_KEY_DEFINITION);
        String from = intent.getStringExtra(EXTRA_KEY_FROM);
        queryDictId = dictId;
        queryDictName = dictName;

        // Defaults to "unknown" because a switch on a null String throws NullPointerException.
        if(TextUtils.isEmpty(from)){
            from = "unknown";
        }

        //stats of longman dictionary
        if("longman".equals(dictId)){
            switch (from) {
                case "simple":
                    Stats.doShowStatistics("longman_all", null, "brief");
                    break;
                case "card":
                    Stats.doShowStatistics("longman_all", null, "card");
                    break;
                case "suggest":
                    Stats.doShowStatistics("longman_all", null, "suggest");
                    break;
            }
        }

        setTitle(dictName);
        // No definition in the intent means a network query, which needs a non-null dictId for the
        // prefix check below.
        if(definition == null) {
            mRequest = new DictRequest(6, word, dictId,
                    DictApplication.getInstance().getLanguageId(), System.currentTimeMillis());
            queryServer.exec(mRequest, this);

            // Ids with this prefix also add a history entry flagged as wiki, holding the word and
            // a search label.
            if (dictId.startsWith("baike")) {
                WordHistory wordHistory = new WordHistory(word,
                        "使用在线百科搜索\""+word+"\"", 0);
                wordHistory.isWiki = true;
                QueryWordsHistory.getInstance().addHistory(wordHistory);
            }

            // The loading panel stays until gotRenderEvent replaces it.
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
        } else {
            // A supplied definition is rendered directly with dictId as both keys and an empty
            // name; mRequest is not updated on this path.
            mWebView.setData(dictId, dictId, "", definition.toString(), true);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Ad refresh and caching wrap the base lifecycle calls.
        InjectBottomAd.refreshBottomAD(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        InjectBottomAd.cacheAD(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DictActivityManager.getInstance().onDestroy(this);
        InjectBottomAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void beforeLoading(DictRequest request) {}

    @Override
    protected boolean isHasTransJS() {
        return true;
    }

    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response) {
        // A null result shows the error panel.
        JSONObject resultObj = (JSONObject) response.result;
        if (resultObj != null) {
            boolean isParse = false;
            String realkey = "";
            JSONObject result = null;
            Iterator<String> iterator = resultObj
                    .keys();
            // Scans the keys for one equal to the requested id whose value is a JSON object, e.g.
            // {"a":{...},"b":{...}} with id "b" renders the "b" object; no match, or a non-object
            // value under the id, shows the no-result panel.
            while (iterator.hasNext()) {
                String key = iterator.next();
                result = resultObj
                        .optJSONObject(key);
                // result also holds the last inspected value when nothing matched, so it is used
                // only when isParse is true.
                if (result != null
                        && key.equals(queryDictId)) {
                    realkey = key;
                    isParse = true;
                    break;
                }
            }
            if (isParse) {
                mWebView.setData(realkey, realkey, queryDictName, result.toString(),
                        true);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noResultView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is bound here; it resends the last network request and shows
        // loading again.
        queryServer.exec(mRequest, this);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public String getControllerId() {
        // A constant, so every instance reports the same controller id.
        return "DictDetailActivity";
    }
}
