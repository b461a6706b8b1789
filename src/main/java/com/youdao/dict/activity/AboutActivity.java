/*
 * Shows the app version and turns on a hidden developer mode once the app-name view is tapped ten
 * times. A tap countdown is reset in onResume from the stored "in_debug_mode" flag.
 * tapsToBeADeveloper counts it down, writes the flag when it reaches zero and invalidates the
 * options menu, so onPrepareOptionsMenu shows or hides the developer item from that same flag.
 * Choosing that item opens DevOptionsActivity. A single toast reference is kept so each new hint
 * cancels the previous one instead of queueing behind it.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.PreferenceUtil;

public class AboutActivity extends DictToolBarActivity implements View.OnClickListener {
    private static final int TAPS_TO_BE_A_DEVELOPER = 10;

    private int mDevHitCountdown;
    private Toast mDevHitToast;

    public int getLayoutId(){
        return R.layout.activity_about;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar){
        super.setupToolbar(toolbar);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Unknown items report false so other menu handling can still run.
        boolean isHandled = true;
        switch (item.getItemId()){
            case R.id.developer:
                Intent intent = new Intent(this, DevOptionsActivity.class);
                startActivity(intent);
                break;
            default:
                isHandled = false;
        }

        return isHandled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View title = findViewById(R.id.app_name);
        title.setOnClickListener(this);

        setTitle(R.string.about_title);
        TextView versionText = (TextView) findViewById(R.id.text_view_version);
        String version = MobileInfoUtils.getAppVersion();
        versionText.setText(this.getString(R.string.about_version, version));
    }

    @Override
    protected void onResume(){
        super.onResume();

        // -1 marks developer mode as already on; otherwise counting restarts at 10 on every
        // resume.
        mDevHitCountdown = PreferenceUtil.getBoolean("in_debug_mode", false)
                ? -1 : TAPS_TO_BE_A_DEVELOPER;
        mDevHitToast = null;

        refreshOptionMenu();
    }

    private void refreshOptionMenu(){
        // Feature id 0 is the options panel, so this makes onPrepareOptionsMenu run again and
        // re-read the flag.
        this.getWindow().invalidatePanelMenu(0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        showDevOptionsIfNecessary(menu);
        return true;
    }

    private void showDevOptionsIfNecessary(Menu menu) {
        boolean showDevOptions = PreferenceUtil.getBoolean("in_debug_mode", false);
        menu.findItem(R.id.developer).setVisible(showDevOptions);
        // This runs on every menu preparation, right after the flag is read.
        DictSetting.changeDebugMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_name:
                tapsToBeADeveloper();
                break;
        }
    }

    private void tapsToBeADeveloper(){
        // Tracing from 10: taps one to six bring it to 9..4, and only taps six to nine (values
        // 4..1) show a remaining-count toast. Tap ten reaches 0 and stores the flag. At 0 further
        // taps do nothing until the next onResume sets -1.
        if(mDevHitCountdown>0) {
            mDevHitCountdown--;
            if(mDevHitCountdown==0) {
                PreferenceUtil.putBoolean("in_debug_mode", true);
                refreshOptionMenu();
                if (mDevHitToast != null) {
                    mDevHitToast.cancel();
                }
                mDevHitToast = Toast.makeText(this, R.string.show_dev_on, Toast.LENGTH_LONG);
                mDevHitToast.show();
            } else if (mDevHitCountdown > 0 && mDevHitCountdown < 5) {
                if (mDevHitToast != null) {
                    mDevHitToast.cancel();
                }
                mDevHitToast = Toast
                        .makeText(this, getString(R.string.to_be_a_dev, mDevHitCountdown),
                                Toast.LENGTH_SHORT);
                mDevHitToast.show();
            }
        } else if (mDevHitCountdown < 0) {
            if (mDevHitToast != null) {
                mDevHitToast.cancel();
            }
            mDevHitToast = Toast.makeText(this, R.string.show_dev_already, Toast.LENGTH_LONG);
            mDevHitToast.show();
        }
    }

    @Override
    public String getControllerId() {
        return "AboutActivity";
    }
}
