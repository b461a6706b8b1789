/*
 * Shows one app's details, read from a serialized ClubInfo in the launching intent, and drives a
 * single action button that opens, updates, installs or cancels the app's download. onCreate sets
 * the layout, injects the annotated views, reads the intent and then fills the views.
 * clubInfo.status is the shared state: onResume and restoreActionButton re-read it through
 * ApkDownloadUtil, onClick branches on it, executeDownload sets it to 4, and updateActionButton
 * maps it to a label. The activity registers as the shared downloader's listener and clears that
 * in onDestroy; with is_new_line_info set, a HoloAppStateView replaces the plain button.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictNewBaseActivity;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.HoloAppStateView;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

public class AppDetailActivity extends DictNewBaseActivity implements View.OnClickListener, ApkDownloadUtil.ApkDownloadListener {
    @ViewId(value = R.id.im_app_avatar)
    private ImageView avatarImageView = null;
    @ViewId(value = R.id.tv_app_name)
    private TextView appNameView = null;
    @ViewId(value = R.id.tv_app_version)
    private TextView appVersionView = null;
    @ViewId(value = R.id.tv_app_size)
    private TextView appSizeView = null;
    @ViewId(value = R.id.tv_download)
    private TextView downloadView = null;
    @ViewId(value = R.id.hsview_app_image)
    private HorizontalScrollView imageScrollView = null;
    @ViewId(value = R.id.lv_app_image)
    private LinearLayout imagesLayout = null;
    @ViewId(value = R.id.tv_app_description)
    private TextView descriptionView = null;
    @ViewId(value = R.id.holo_download)
    private HoloAppStateView holoAppStateView = null;

    /**
     * Deserialized from the "app_info" extra; when it is null the screen backs out, and initValues
     * and onResume skip all their work.
     */
    private ClubInfo clubInfo = null;
    /**
     * Taken from the "is_new_line_info" extra, false when absent; when true, HoloAppStateView
     * shows the app state and downloadView is hidden.
     */
    private boolean isNewLineInfo = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithAd(R.layout.activity_app_detail);
        // Injection runs after the layout is set, since the injected views are looked up in it.
        Injector.inject(this, this);
        readIntent();
        initValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is re-read on every resume, so an install or a finished download that happened
        // while this screen was hidden shows up on the button.
        if (clubInfo != null) {
            ApkDownloadUtil.updateStatus(this, clubInfo);
            updateActionButton();
            
            if (isNewLineInfo) {
                holoAppStateView.setData(clubInfo);
                holoAppStateView.reBind();
            }
        }
    }

    private void readIntent() {
        clubInfo = (ClubInfo) getIntent().getSerializableExtra("app_info");
        isNewLineInfo = getIntent().getBooleanExtra("is_new_line_info", false);
        if (clubInfo == null) {
            // onBackPressed only asks to finish; onCreate still goes on to initValues, which is
            // why that method checks clubInfo for null.
            onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    private void initValues() {
        if (clubInfo != null) {
            setTitle(clubInfo.appName);

            if (!TextUtils.isEmpty(clubInfo.icon)) {
                try {
                    Glide.with(this).load(clubInfo.icon).placeholder(R.drawable.bisheng_cover_default).into(avatarImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            appNameView.setText(clubInfo.appName);
            appVersionView.setText(String.format(getResources().getString(R.string.app_version), clubInfo.versionName));
            
            // apkSize is a byte count as text, and the integer division truncates: "5767168" gives
            // 5767168 / 1024 / 1024 = 5, so "5M", and anything under 1 MB gives "0M". A null or
            // non-numeric value throws and leaves the size empty.
            String size = clubInfo.apkSize;
            try {
                long byteSize = Long.parseLong(size);
                size = (byteSize / 1024 / 1024) + "M";
            } catch (Exception e) {
                size = "";
            }
            appSizeView.setText(String.format(getResources().getString(R.string.app_size), size));

            if (clubInfo.description != null) {
                descriptionView.setText(clubInfo.description);
            }

            if (clubInfo.imageList != null) {
                for (String imageItem : clubInfo.imageList) {
                    // Each screenshot gets its own inflated item, whose first child must be the
                    // ImageView.
                    LinearLayout imageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dict_app_image_item, null);
                    ImageView imageView = (ImageView) imageLayout.getChildAt(0);
                    try {
                        Glide.with(this).load(imageItem).placeholder(R.drawable.image_loading).into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imagesLayout.addView(imageLayout);
                }
            }
            downloadView.setOnClickListener(this);
            // The downloader keeps one listener; onClick registers again so callbacks come here
            // even if it was changed in between.
            ApkDownloadUtil.getInstance().setDownloadListener(this);
            
            Stats.doAppEventStatistics("index", "App_final_show", clubInfo.packageName);
            
            if (isNewLineInfo) {
                holoAppStateView.setVisibility(View.VISIBLE);
                holoAppStateView.setData(clubInfo);
                holoAppStateView.reBind();
                downloadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ApkDownloadUtil.getInstance().setDownloadListener(this);
        // clubInfo is non-null here, since the click listener is set only after initValues' null
        // check. Status 1 launches the installed app; if no launch intent exists, the exception is
        // swallowed and no event is logged. Statuses 2 and 3 download as an update or a fresh
        // install, and 4 cancels.
        switch (clubInfo.status) {
            case 1:
                try {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(clubInfo.packageName);
                    startActivity(intent);
                    Stats.doAppEventStatistics("index", "App_final_open", clubInfo.packageName);
                } catch (Exception e) {
                }

                break;
            case 2:
                executeDownload(true);
                break;
            case 3:
                executeDownload(false);
                break;
            case 4:
                ApkDownloadUtil.getInstance().cancelDownload(clubInfo.packageName);
                ApkDownloadUtil.updateStatus(this, clubInfo);
                updateActionButton();
                break;
        }
    }

    private void executeDownload(boolean isUpdate) {
        // If a download is already running, the click does nothing and the label keeps its old
        // value.
        if (!ApkDownloadUtil.getInstance().checkDownloading()) {
            ApkDownloadUtil.getInstance().initAppDownloadInfo(clubInfo.appName, clubInfo.packageName, clubInfo.url);
            ApkDownloadUtil.getInstance().startDownload(this, MainActivity.class, AppDetailActivity.class, isUpdate);
            // Status is set to 4 directly, without updateStatus, so the button offers Cancel at
            // once.
            clubInfo.status = 4;
            updateActionButton();

            if (isUpdate)
                Stats.doAppEventStatistics("index", "App_final_refresh", clubInfo.packageName);
            else
                Stats.doAppEventStatistics("index", "App_final_download", clubInfo.packageName);
        }
    }

    /**
     * Statuses outside 1 to 4 leave the previous label unchanged.
     */
    private void updateActionButton() {
        if (clubInfo != null) {
            switch (clubInfo.status) {
                case 1:
                    downloadView.setText(R.string.open);
                    break;
                case 2:
                    downloadView.setText(R.string.update);
                    break;
                case 3:
                    downloadView.setText(R.string.install_now);
                    break;
                case 4:
                    downloadView.setText(R.string.cancel);
                    break;
            }
        }
    }

    @Override
    public void onDownloadSucess() {
    }

    /**
     * Re-reads the real status so that a failed or cancelled download drops the Cancel label set
     * by executeDownload.
     */
    private void restoreActionButton() {
        ApkDownloadUtil.updateStatus(this, clubInfo);
        updateActionButton();
    }

    @Override
    public void onDownloadFail() {
        restoreActionButton();
    }

    @Override
    public void onDownloadCancel() {
        restoreActionButton();
    }

    @Override
    public void onDownloadProgress(int position) {
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the shared downloader from calling back into a destroyed
        // activity.
        ApkDownloadUtil.getInstance().setDownloadListener(null);
        super.onDestroy();
    }

    @Override
    public String getControllerId() {
        return "AppDetailActivity";
    }
}
