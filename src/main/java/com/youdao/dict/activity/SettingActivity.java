/*
 * Settings screen whose content comes entirely from its layout, since its control and init hooks
 * are empty. gotoOffline opens it with a goto_offline flag, and onReadIntent then starts the
 * offline dictionary manager on top of it, so backing out of that list returns to settings.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.youdao.dict.R;
import com.youdao.mdict.activities.base.DictBaseActivity;

public class SettingActivity extends DictBaseActivity {
    public static void gotoOffline(Context ctx){
        Intent intent = new Intent(ctx, SettingActivity.class);
        intent.putExtra("goto_offline", true);
        ctx.startActivity(intent);
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("goto_offline", false)) {
            Intent intent = new Intent(SettingActivity.this, OfflineDictDownloadManageListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onInitControls() {

    }

    @Override
    protected void onInit() {

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back, and the base handler's result is still returned
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getControllerId() {
        return "SettingActivity";
    }
}
