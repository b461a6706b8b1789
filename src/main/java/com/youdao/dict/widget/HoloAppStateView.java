/*
 * Shows one app's state as a tappable button and drives its download through the shared
 * ApkDownloadUtil instance. setData asks ApkDownloadUtil.updateStatus to fill in the ClubInfo
 * status, and updateActionView then picks one of four looks (open, update, install, downloading)
 * by showing and hiding child views and setting the label. A click acts on the same status: it
 * launches the app, starts a download or cancels one. It also registers this view as the download
 * listener, so the success, failure, cancel and progress callbacks re-read the status and resize
 * the inner progress bar. The child views are looked up only after inflation, so the layout XML
 * must supply them before setData is called.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.statistics.Stats;

/**
 * A view which indicates the app's status.
 */
public class HoloAppStateView extends RelativeLayout implements View.OnClickListener, ApkDownloadUtil.ApkDownloadListener {
    /**
     * Model whose status field selects both the look and the click action; updateStatus and
     * executeDownload edit it in place.
     */
    private ClubInfo mClubInfo;
    private View mLayout;
    private TextView mWord;
    private TextView mInstallTag;
    /**
     * The outer bar sets the full width, and setProgress resizes the inner bar to a share of it.
     */
    private View mOutsideProgress;
    private View mInsideProgress;

    public HoloAppStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        mLayout = findViewById(R.id.flow_app_state_bg);
        mWord = (TextView) findViewById(R.id.flow_app_state_word);
        mInstallTag = (TextView) findViewById(R.id.flow_app_state_install);
        mOutsideProgress = findViewById(R.id.flow_app_progressbar_outside);
        mInsideProgress = findViewById(R.id.flow_app_progressbar_inside);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the lookups cannot run in the
        // constructor.
        init();
    }

    public void setData(ClubInfo clubInfo) {
        mClubInfo = clubInfo;
        // Refreshes mClubInfo.status before drawing, so the first look matches the app's current
        // state.
        ApkDownloadUtil.updateStatus(getContext(), mClubInfo);
        setOnClickListener(this);
        updateActionView();
    }

    public void reBind() {
        // Registers this view again as the download listener of the shared instance so later
        // callbacks reach it, then redraws from the current status.
        ApkDownloadUtil.getInstance().setDownloadListener(this);
        updateActionView();
    }

    private void onInstallViewState() {
        mLayout.setBackgroundResource(R.drawable.install);
        mInstallTag.setVisibility(View.VISIBLE);
        mOutsideProgress.setVisibility(GONE);
        mInsideProgress.setVisibility(GONE);
        mWord.setVisibility(GONE);
    }

    private void onUpdateViewState() {
        mLayout.setBackgroundResource(R.drawable.app_normal_state);
        mOutsideProgress.setVisibility(View.GONE);
        mInsideProgress.setVisibility(View.GONE);
        mInstallTag.setVisibility(GONE);
        mWord.setText(R.string.update);
        mWord.setVisibility(View.VISIBLE);
        mWord.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    private void onOpenViewState() {
        mLayout.setBackgroundResource(R.drawable.open);
        mOutsideProgress.setVisibility(View.GONE);
        mInsideProgress.setVisibility(View.GONE);
        mInstallTag.setVisibility(GONE);
        mWord.setText(R.string.open);
        mWord.setVisibility(View.VISIBLE);
        mWord.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    private void onDownloadViewState() {
        mLayout.setBackgroundResource(R.drawable.app_normal_state);
        mOutsideProgress.setVisibility(View.VISIBLE);
        mInsideProgress.setVisibility(View.VISIBLE);
        mInstallTag.setVisibility(GONE);
        mWord.setText(R.string.cancel);
        mWord.setVisibility(View.VISIBLE);
        mWord.setTextColor(getContext().getResources().getColor(R.color.red));
    }

    /**
     * A status value outside 1 to 4, or a null model, leaves the views as they were.
     */
    private void updateActionView() {
        if (mClubInfo != null) {
            // 1 = open, 2 = update, 3 = install, 4 = downloading
            switch (mClubInfo.status) {
                case 1:
                    onOpenViewState();
                    break;
                case 2:
                    onUpdateViewState();
                    break;
                case 3:
                    onInstallViewState();
                    break;
                case 4:
                    onDownloadViewState();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Registered before any action, so callbacks of a download started here come back to this
        // view.
        ApkDownloadUtil.getInstance().setDownloadListener(this);
        switch (mClubInfo.status) {
            case 1: {
                try {
                    // Any failure in looking up or launching the app is swallowed, and the open
                    // event is then not logged because the logging call comes after the launch.
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(mClubInfo.packageName);
                    getContext().startActivity(intent);
                    Stats.doAppEventStatistics("index", "App_info_open", mClubInfo.packageName);
                } catch (Exception e) {
                    // ignore
                }
            }
            break;
            case 2: {
                executeDownload(true);
            }
            break;
            case 3: {
                executeDownload(false);
            }
            break;
            case 4: {
                ApkDownloadUtil.getInstance().cancelDownload(mClubInfo.packageName);
            }
            break;
        }

    }

    private void executeDownload(boolean isUpdate) {
        // When a download is already running, the click does nothing.
        if (!ApkDownloadUtil.getInstance().checkDownloading()) {
            ApkDownloadUtil.getInstance().initAppDownloadInfo(mClubInfo.appName, mClubInfo.packageName, mClubInfo.url);
            ApkDownloadUtil.getInstance().startDownload(getContext(), null, MainActivity.class, isUpdate);
            // Marks the model as downloading at once, so the cancel look shows without waiting for
            // another status read.
            mClubInfo.status = 4;

            updateActionView();

            if (isUpdate) {
                Stats.doAppEventStatistics("index", "App_info_refresh", mClubInfo.packageName);
            } else {
                Stats.doAppEventStatistics("index", "App_info_download", mClubInfo.packageName);
            }
        }
    }

    @Override
    public void onDownloadSucess() {
        // However a download ends, the status is read again and the inner bar shrinks to zero
        // width.
        updateViewStatus();
        setProgress(0);
    }

    @Override
    public void onDownloadFail() {
        updateViewStatus();
        setProgress(0);
    }

    @Override
    public void onDownloadCancel() {
        updateViewStatus();
        setProgress(0);
    }

    @Override
    public void onDownloadProgress(int i) {
        setProgress(i);
    }

    public void updateViewStatus() {
        ApkDownloadUtil.updateStatus(getContext(), mClubInfo);
        updateActionView();
    }

    /**
     * v is a percentage, and the inner bar gets that share of the outer bar's measured width: an
     * outer width of 200 px at v = 35 gives 70 px. Its height copies the outer bar. Before the
     * first layout the measured size is zero, so the bar stays empty.
     */
    public void setProgress(long v) {
        int widthDownload = mOutsideProgress.getMeasuredWidth();
        int heightDownload = mOutsideProgress.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = mInsideProgress.getLayoutParams();
        layoutParams.height = heightDownload;
        layoutParams.width = (int) (widthDownload * (v / 100.0f));
        mInsideProgress.setLayoutParams(layoutParams);
    }
}
