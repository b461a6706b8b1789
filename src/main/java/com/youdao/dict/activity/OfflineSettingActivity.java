/*
 * Settings screen with two rows, each bound to a stored preference setting, which open the offline
 * dictionary manager or the offline download list when tapped.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictNewBaseActivity;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.widget.pref.SimplePreferenceView;

public class OfflineSettingActivity extends DictNewBaseActivity implements
        View.OnClickListener {

    private SimplePreferenceView dict_manager_setting;
    private SimplePreferenceView down_manager_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the base class's ad-aware content setter rather than the plain one.
        setContentViewWithAd(R.layout.activity_setting_offline);
        PreferenceSetting ps = PreferenceSetting.getInstance();
        dict_manager_setting = (SimplePreferenceView) findViewById(R.id.dict_manager_setting);
        // Each row is configured from the PreferenceSetting entry under its key, "dict_manager" or
        // "down_manager".
        dict_manager_setting.setSetting(ps.getSetting("dict_manager"));
        dict_manager_setting.setOnClickListener(this);

        down_manager_setting = (SimplePreferenceView) findViewById(R.id.download_manager_setting);
        down_manager_setting.setSetting(ps.getSetting("down_manager"));
        down_manager_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so only these two rows react; any other click falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.dict_manager_setting:
                OfflineDictManagerActivity.startActivity(this);
                break;
            case R.id.download_manager_setting:
                OfflineDictDownloadManageListActivity.startActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the download row's new-item state every time the screen returns to the
        // foreground, such as after coming back from the download list.
        down_manager_setting.updateIsNew();
        super.onResume();
    }

    @Override
    public String getControllerId() {
        return "OfflineSettingActivity";
    }

}
