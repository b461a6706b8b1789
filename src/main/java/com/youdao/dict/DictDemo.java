package com.youdao.dict;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.youdao.dict.activity.DictNotesListActivity;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.activity.TranslationActivity;
import com.youdao.dict.activity.WikiActivity;

/**
 * The older tab host: dictionary, wiki, translation and notes. A query sent here with an action
 * (QUERY_WEB, QUERY_ENTITY_WIKI, QUERY_LIST_WIKI, QUERY_TRAN) and the extra "query" is kept as the
 * latest query with its type (1 dictionary, 2 wiki entry, 3 wiki list, 4 translation) and its tab
 * is shown; each tab reads the latest query when it resumes.
 */
public class DictDemo extends TabActivity {

    private static final String ACTION_PREFIX = "com.youdao.intent.action.";

    private String latestQuery;
    private int latestQueryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost host = getTabHost();
        addTab(host, "dict", R.string.dict, MainDictActivity.class);
        addTab(host, "wiki", R.string.wiki, WikiActivity.class);
        addTab(host, "trans", R.string.translate, TranslationActivity.class);
        addTab(host, "note", R.string.note, DictNotesListActivity.class);
        handleQuery(getIntent());
    }

    private void addTab(TabHost host, String tag, int label, Class<?> cls) {
        host.addTab(host.newTabSpec(tag).setIndicator(getString(label))
                .setContent(new Intent(this, cls)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleQuery(intent);
    }

    private void handleQuery(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        String query = intent == null ? null : intent.getStringExtra("query");
        if (action == null || query == null) {
            return;
        }
        if ((ACTION_PREFIX + "QUERY_WEB").equals(action)) {
            setLatestQuery(query, 1);
        } else if ((ACTION_PREFIX + "QUERY_ENTITY_WIKI").equals(action)) {
            setLatestQuery(query, 2);
        } else if ((ACTION_PREFIX + "QUERY_LIST_WIKI").equals(action)) {
            setLatestQuery(query, 3);
        } else if ((ACTION_PREFIX + "QUERY_TRAN").equals(action)) {
            setLatestQuery(query, 4);
        } else {
            return;
        }
        // the tabs are in type order, wiki entry and list share one tab
        int type = latestQueryType;
        getTabHost().setCurrentTab(type == 1 ? 0 : type == 4 ? 2 : 1);
    }

    public String getLatestQuery() {
        return latestQuery;
    }

    public int getLatestQueryType() {
        return latestQueryType;
    }

    public void setLatestQuery(String query, int type) {
        latestQuery = query;
        latestQueryType = type;
    }

    /** Redraws the tab bar after the notes changed. */
    public void updateTabs() {
        getTabWidget().invalidate();
    }
}
