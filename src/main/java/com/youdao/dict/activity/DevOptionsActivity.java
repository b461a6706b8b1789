package com.youdao.dict.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.PreferenceUtil;

/**
 * Developer options, opened from the about screen once debug mode is on. Its one switch holds the
 * "in_debug_mode" preference; turning it off hides the developer menu item again.
 */
public class DevOptionsActivity extends DictBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Developer options");
        CheckBox debugMode = new CheckBox(this);
        debugMode.setText("Debug mode");
        debugMode.setChecked(PreferenceUtil.getBoolean("in_debug_mode", false));
        debugMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putBoolean("in_debug_mode", isChecked);
                DictSetting.changeDebugMode();
            }
        });
        setContentView(debugMode);
    }
}
