package com.youdao.wordbook.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.pref.CheckboxPreferenceView;
import com.youdao.dict.widget.pref.ListPreferenceView;

/**
 * Settings of the wordbook (collection) list: its sort method and whether paraphrases show.
 */
public class WordbookCollectionSettingActivity
        extends DictToolBarActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreferenceView mSortMethodView;
    private CheckboxPreferenceView mDisplayParaphraseView;

    /**
     * Opens the settings with one int extra under the given key.
     */
    public static void goToWordbookSettingActivity(Activity activity, String key, int value) {
        Intent intent = new Intent(activity, WordbookCollectionSettingActivity.class);
        intent.putExtra(key, value);
        activity.startActivity(intent);
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    /**
     * Request code 1 comes back from the sub-list chooser with the id of the row that opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ListPreferenceView.REQUEST_CODE) {
            int listviewId = data != null ? data.getIntExtra("call_view_id", -1) : -1;
            if (resultCode == Activity.RESULT_OK && listviewId != -1) {
                ((ListPreferenceView) findViewById(listviewId)).updateListViewSummary();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PreferenceSetting.NOTE_COLLECTION_SORT_METHOD_KEY.equals(key)) {
            String value = PreferenceSetting.getInstance().getString(key);
            Stats.doEventStatistics("wordbook", "wordbook_sort",
                    "spell ASC".equals(value) ? "alphabet" : "time");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wordbook_collection_setting;
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onReadIntent(android.os.Bundle savedInstanceState) {
    }

    @Override
    protected void onInitControls() {
        setTitle(R.string.setting);
        Util.collapseStatusBar(this);

        PreferenceSetting ps = PreferenceSetting.getInstance();
        ps.registerOnSharedPreferenceChangeListener(this);

        mSortMethodView = (ListPreferenceView) findViewById(R.id.wordbook_collection_sort_method_setting);
        mSortMethodView.setSetting(PreferenceSetting.NOTE_COLLECTION_SORT_METHOD_KEY);

        mDisplayParaphraseView = (CheckboxPreferenceView) findViewById(R.id.wordbook_collection_display_paraphrase_setting);
        mDisplayParaphraseView.setSetting(ps.getSetting(PreferenceSetting.NOTE_COLLECTION_DISPLAY_PARAPHRASE_KEY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceSetting.getInstance().unregisterOnSharedPreferenceChangeListener(this);
    }
}
