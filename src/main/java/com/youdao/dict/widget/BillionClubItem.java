/*
 * Row view for one promoted app. It reads a ClubInfo and shows its name, logo, a size-and-type
 * summary and an action button. After inflation it finds its child views, and setData fills them.
 * The integer data.status picks the button's label and icon and decides what a click does: 1
 * launches the installed app, 2 starts an update download, 3 starts a fresh download, and 4
 * cancels. Starting a download moves the status to 4, so the next click cancels it.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.BillionClubActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.statistics.Stats;

public class BillionClubItem extends RelativeLayout implements View.OnClickListener {

    NetworkPhotoView logo;
    TextView name;
    TextView summary;
    TextView action;
    
    ClubInfo data;

    public BillionClubItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BillionClubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillionClubItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The inflated layout must contain these four ids; only the action button receives clicks.
        name = (TextView) findViewById(R.id.name);
        logo = (NetworkPhotoView) findViewById(R.id.image);
        summary = (TextView) findViewById(R.id.summary);
        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(this);
    }

    public void setData(ClubInfo data) {
        // A null argument keeps whatever data and text were shown before.
        if(data == null)return;
        
        this.data = data;
        name.setText(data.appName);
        logo.setImage(data.logoUrl, null, false);
        String apkSize = data.apkSize;
        try{
            // Bytes are converted to whole megabytes with integer division: "5242880" gives "5M |
            // ", and anything under 1 MB gives "0M | ". A null or non-numeric size drops the
            // prefix and shows only the type.
            long size = Long.parseLong(apkSize);
            apkSize = size/1024/1024 +"M | ";
        }
        catch(Exception ex) {
            apkSize = "";
        }
        summary.setText(apkSize + data.type);
        updateActionButton();
    }

    private void updateActionButton() {
        if(data == null)return;
        
        // Statuses other than 1 to 4 leave the button's text and icon as they were before.
        switch(data.status)
        {
            case 1:
            {
                action.setText("打开");
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_open_selector, 0, 0);
                break;
            }
            case 2:
            {
                action.setText("升级");
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_up_selector, 0, 0);
                break;
            }
            case 3:
            {
                action.setText("下载");
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_down_selector, 0, 0);
                break;
            }
            case 4:
            {
                action.setText("取消");
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_cancel_selector, 0, 0);
                break;
            }
            default:
                break;
        }
    }
    
    private void executeDownload(boolean isUpdate) {
        // When a download is already running, nothing happens, and both the status and the button
        // stay unchanged.
        if(!ApkDownloadUtil.getInstance().checkDownloading())
        {
            ApkDownloadUtil.getInstance().initAppDownloadInfo(data.appName,data.packageName, data.url);
            ApkDownloadUtil.getInstance().startDownload(getContext(),MainActivity.class,BillionClubActivity.class, isUpdate);
            // The status is changed to 4 here, before any download result, so the button switches
            // to cancel and the next click cancels.
            data.status = 4;
            updateActionButton();
        }
    }

    @Override
    public void onClick(View v) {
        // setData must have run first, because data is read here without a null check.
        switch(data.status) {
            case 1: {
                try {
                    // A failed launch is swallowed, including the case where no launch intent
                    // exists for the package, and the open statistic is still recorded.
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(data.packageName);
                    getContext().startActivity(intent);
                } catch(Exception ex){}
                Stats.doEventStatistics("promotion", "promotion_open", data.packageName);
                break;
            }
            case 2: {
                // The update statistic is recorded even when executeDownload skipped the download
                // because another one was running.
                executeDownload(true);
                Stats.doEventStatistics("promotion", "promotion_update", data.packageName);
                break;
            }
            case 3: {
                executeDownload(false);
                Stats.doEventStatistics("promotion", "promotion_download", data.packageName);
                break;
            }
            case 4: {
                // Cancelling does not change data.status or the button here.
                ApkDownloadUtil.getInstance().cancelDownload(data.packageName);
                Stats.doEventStatistics("promotion", "promotion_cancel", data.packageName);
                break;
            }
        }
    }


}
