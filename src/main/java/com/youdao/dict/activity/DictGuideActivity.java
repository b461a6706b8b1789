/*
 * Runs the first-launch welcome pager, then opens MainActivity either plainly or aimed at the
 * follow column. On create it sets up a bundle-app lookup and may show a disclaimer dialog. Each
 * onResume asks the BundleManager for pending apps when the device is on Wi-Fi or the strategy is
 * not network-only. A found app fills mAppsInfo and shows the install checkbox, and the two finish
 * methods install it only when the box is checked and the exit was not a skip. mHasRun lets only
 * the first exit request start MainActivity and finish the guide.
 */
package com.youdao.dict.activity;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckedTextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.Disclaimer;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.databinding.GuideBinding;
import com.youdao.dict.statistics.Stats;
import com.youdao.note.statistics.BindStats;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.ydbundlemanager.BundleManager;
import com.youdao.ydbundlemanager.CheckAppsListener;
import com.youdao.ydbundlemanager.model.BundleAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome guide
 */
public class DictGuideActivity extends ActionBarActivity implements View.OnClickListener, CheckAppsListener {

    private GuideBinding mGuideBinding;
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    /**
     * Holds at most the one app taken in onAppAllFound; passed to installApps on exit.
     */
    private List<BundleAppInfo> mAppsInfo = new ArrayList<>();
    /**
     * Gates both showing the checkbox and installing; false until the lookup reports an app.
     */
    private boolean mIsBundleInfoFound = false;
    private BundleManager mBundleManager;
    /**
     * Limits the checkbox-shown stat to once per activity instance.
     */
    private boolean hasLogBundleShow = false;
    public static final boolean BIND_APP = true;

    private CheckedTextView mInstallBind;

    /**
     * Guard so repeated taps or back presses start MainActivity only once.
     */
    private boolean mHasRun = false;

    private Dialog mDisclaimerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.hideStatusBar(this);

        mGuideBinding = DataBindingUtil.setContentView(this, R.layout.activity_guide);

        mPager = mGuideBinding.pager;
        // Pages are the pager's own children from the layout and the adapter never removes them,
        // so the offscreen limit is set to the child count to keep every page attached.
        mPager.setOffscreenPageLimit(mPager.getChildCount());
        mPager.setAdapter(new GuidePagerAdapter());

        mIndicator = mGuideBinding.indicator;
        mIndicator.setViewPager(mPager);

        // With one page or none the dot indicator is hidden.
        if (mPager.getChildCount() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }

        mGuideBinding.enterDict.setOnClickListener(this);
        mGuideBinding.enterFeature.setOnClickListener(this);

        mInstallBind = mGuideBinding.installBind;
        mInstallBind.setOnClickListener(this);
        // Only the strategy is chosen here; the lookup itself starts in onResume.
        initBundleManager();

        tryToShowDisclaimer();
    }

    private void showBundle(){
        // Does nothing until onAppAllFound has run with an app.
        if(mIsBundleInfoFound){
            mGuideBinding.installBind.setVisibility(View.VISIBLE);
            if(!hasLogBundleShow){
                BindStats.actionInstallBindShow("guide");
                hasLogBundleShow = true;
            }
        }
    }

    private void initBundleManager() {
        // The URL is built once; only the two network strategies use it, and LOCAL ignores it.
        String url = new YDUrl.Builder(DictSetting.GET_BUNDLE_INFO_URL).build().toUrlString(true);
        mBundleManager = BundleManager.getInstance(getApplicationContext());
        switch (DictSetting.GET_BUNDLE_FROM){
            case LOCAL:
                mBundleManager.setFromLocalStrategy();
                break;
            case NETWORK:
                mBundleManager.setFromNetworkStrategy(url);
                break;
            case LOCAL_OR_NETWORK:
                mBundleManager.setFromLocalOrNetworkStrategy(url);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_dict:
                Stats.doActionStatistics("go_dict", null, null);
                onGuideFinish(false,false);
                break;
            case R.id.enter_feature:
                Stats.doActionStatistics("guide_to_follow_column", null, null);
                onGuideFinishWithFeature(false);
                break;
            case R.id.install_bind:
                // The tap flips the check state here; the install choice is read from it on exit.
                mInstallBind.toggle();
                break;
            default:
                break;
        }
    }

    private void onGuideFinishWithFeature(boolean isSkip) {
        if (!mHasRun) {
            mHasRun = true;
            // Installs only on a non-skip exit with the box checked and an app found; a skip
            // records intro_skip and never installs.
            boolean shouldDownload = false;
            if (!isSkip) {
                if (mInstallBind.isChecked() && mIsBundleInfoFound) {
                    shouldDownload = true;
                }
            } else {
                Stats.doEventStatistics("dict", "intro_skip", null);
            }
            Intent intent = new Intent(DictGuideActivity.this, MainActivity.class);
            intent.putExtra("source", "guide");
            // Every exit that does not install, skips included, records the cancel stat with the
            // category set by onAppAllFound.
            if (shouldDownload) {
                BindStats.actionInstallBindChecked("guide");
                if (mBundleManager != null) {
                    mBundleManager.installApps(mAppsInfo);
                }
            } else {
                Stats.doActionStatistics("guide_cancel_install", BindStats.category, null);
            }

            // Extras beyond what onGuideFinish sends: the guide flag plus the follow-column
            // target.
            intent.putExtra("from_guide",true);
            intent.putExtra("guide_goto_follow_column",
                    "SUBSCRIBE_STYLE");
            startActivity(intent);
            // A fade replaces the default transition, and finish removes the guide from the back
            // stack.
            overridePendingTransition(R.anim.enter_alpha_fast, R.anim.out_alpha_fast);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endUse in onPause to time the visible period.
        UseTimeUtil.startUse();
        // A network-only strategy looks up only on Wi-Fi, while the local and local-or-network
        // strategies look up on any connection; e.g. NETWORK over mobile data skips the lookup.
        if(mBundleManager != null && (NetworkUtils.isConnectWifi(DictGuideActivity.this)
                || !DictSetting.GET_BUNDLE_FROM.equals(DictSetting.GetBundleType.NETWORK))) {
            mBundleManager.findPendingApps(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UseTimeUtil.endUse();
    }

    public void onGuideFinish(boolean gotoLocation, boolean isSkip) {
        onGuideFinish(gotoLocation, null, isSkip);
    }

    public void onGuideFinish(boolean gotoLocation, String goToUrl, boolean isSkip) {
        // Same checks and install as onGuideFinishWithFeature, but MainActivity gets only the
        // from_guide flag.
        if (!mHasRun) {
            mHasRun = true;
            boolean shouldDownload = false;
            if (!isSkip) {
                if (mInstallBind.isChecked() && mIsBundleInfoFound) {
                    shouldDownload = true;
                }
            } else {
                Stats.doEventStatistics("dict", "intro_skip", null);
            }
            Intent intent = new Intent(DictGuideActivity.this, MainActivity.class);
            if (shouldDownload) {
                BindStats.actionInstallBindChecked("guide");
                if(mBundleManager != null) {
                    mBundleManager.installApps(mAppsInfo);
                }
            } else {
                Stats.doActionStatistics("guide_cancel_install", BindStats.category, null);
            }
            intent.putExtra("from_guide", true);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_alpha_fast, R.anim.out_alpha_fast);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed on every page; only on the last page does it end the guide, and it does
        // so as a skip.
        if (mPager.getCurrentItem() == mPager.getChildCount() -1) {
            onGuideFinish(false, true);
        }
    }

    class GuidePagerAdapter extends PagerAdapter {
        /**
         * Returns the existing child view without adding it, since the page views already sit in
         * the pager.
         */
        public Object instantiateItem(View collection, int position) {
            return mPager.getChildAt(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            // An identity check, because instantiateItem returns the page view itself.
            return view == object;
        }

        public int getCount() {
            return mPager.getChildCount();
        }
    }

    @Override
    public void onAppAllFound(List<BundleAppInfo> appsInfo) {
        // An empty list changes nothing; otherwise only the first app is kept, its promote text
        // becomes the checkbox label, and its category and package go into the static BindStats
        // fields that later stats calls read.
        if(appsInfo.size()>0){
            BundleAppInfo appInfo = appsInfo.get(0);
            mAppsInfo.clear();
            mAppsInfo.add(appInfo);
            mInstallBind.setText(appInfo.getPromote());
            BindStats.category = appInfo.getCategory();
            BindStats.BIND_PACKAGE_NAME = appInfo.getPackageX();
            mIsBundleInfoFound = true;
            showBundle();
        }
    }

    @Override
    public void onAppNotFound() {
        // Only logs; the checkbox is not made visible.
        YLog.d(this,"bundle apps not found.");
    }

    private void tryToShowDisclaimer(){
        if (Disclaimer.needShowDisclaimer(this)) {
            // The onAccept callback does nothing here.
            mDisclaimerDialog = Disclaimer.showDisclaimer(this, new Disclaimer.DisclaimerListener() {
                @Override
                public void onAccept() {

                }
            });
            // Any exception from show is logged rather than ending the activity.
            try{
                mDisclaimerDialog.show();
            }catch (Exception ex){
                YLog.d(this,ex.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so its window is not left attached to a destroyed activity.
        if(mDisclaimerDialog != null){
            mDisclaimerDialog.dismiss();
        }
    }
}
