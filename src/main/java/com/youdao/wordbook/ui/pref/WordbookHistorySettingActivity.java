/*
 * Shows the wordbook history settings: a list preference for sort order and a checkbox for showing
 * definitions. Each view is bound to its setting key in onInitControls, which also registers the
 * activity as a shared-preference listener. The listener records a statistic whenever the sort
 * order changes. The registration is removed in onBackPressed.
 */
package com.youdao.wordbook.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.pref.CheckboxPreferenceView;
import com.youdao.dict.widget.pref.ListPreferenceView;

public class WordbookHistorySettingActivity
        extends DictToolBarActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreferenceView mSortMethodView;
    private CheckboxPreferenceView mDisplayParaphraseView;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Missing data or a missing "call_view_id" extra gives -1, which skips the update.
                int listviewId = data != null ? data.getIntExtra("call_view_id", -1) : -1;
                if (resultCode == Activity.RESULT_OK && listviewId != -1) {
                    // Refreshes only the list view that launched the picker, identified by its
                    // view id, so its summary shows the new choice.
                    updateListPreferenceView(listviewId);
                }
                break;
            default:
                break;
        }
    }

    private void updateListPreferenceView(final int id) {
        ListPreferenceView v = (ListPreferenceView) findViewById(id);
        v.updateListViewSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reads the stored value again and reports "alphabet" for "spell ASC"; any other value,
        // including null, is reported as "time".
        if ("history_sort_method".equals(key)) {
            String value = PreferenceSetting.getInstance().getString(
                    "history_sort_method");
            Stats.doEventStatistics("wordbook", "wordbook_sort",
                    "spell ASC".equals(value) ? "alphabet" : "time");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wordbook_history_setting;
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitControls() {

        setTitle(R.string.setting);
        Util.collapseStatusBar(this);

        PreferenceSetting ps = PreferenceSetting.getInstance();
        // Registered here because onInitControls sets up the views; events start only from this
        // point.
        ps.registerOnSharedPreferenceChangeListener(this);

        mSortMethodView = (ListPreferenceView) findViewById(R.id.wordbook_history_sort_method_setting);
        mSortMethodView.setSetting("history_sort_method");

        mDisplayParaphraseView = (CheckboxPreferenceView) findViewById(R.id.wordbook_history_display_paraphrase_setting);
        mDisplayParaphraseView.setSetting(
                ps.getSetting("history_display_paraphrase"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unregistered after the back press is handled, so changes made before leaving are still
        // reported.
        PreferenceSetting.getInstance().unregisterOnSharedPreferenceChangeListener(this);
    }
}
