/*
 * Shows a grid of recommended apps from an AppRecommendInfo object that is serialized in the
 * activity's private file, and keeps each cell in step with APK downloads. The Adapter constructor
 * loads that object when onCreate builds the grid. getView asks ApkDownloadUtil for each item's
 * current status before binding it, and onPause writes the object back to the same file. The
 * activity registers itself as the download listener, so a finished, failed or cancelled download
 * redraws the grid, as does each return through onResume.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.ApkDownloadUtil;
import com.youdao.dict.model.AppRecommendInfo;
import com.youdao.dict.model.ClubInfo;
import com.youdao.dict.widget.BillionClubItem;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.io.IOUtils;

public class BillionClubActivity extends DictBaseActivity implements ApkDownloadUtil.ApkDownloadListener {

    private AppRecommendInfo appRecommendInfo;
    private ClubInfo downloadingData;
    private Adapter adpater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billion_club);

        GridView grid = (GridView)findViewById(R.id.grid);

        adpater = new Adapter();
        grid.setAdapter(adpater);

        // Registers this activity as the shared download listener, so the callbacks below repaint
        // the grid while it is shown.
        ApkDownloadUtil.getInstance().setDownloadListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adpater.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mode 0 is private mode, so each pause replaces the file the adapter reads; the
            // object is written as it stands, including null when nothing was loaded.
            ObjectOutputStream out = new ObjectOutputStream(this.openFileOutput("billion_club_data", 0));
            out.writeObject(this.appRecommendInfo);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {

    }

    @Override
    public void onDownloadSucess() {
        adpater.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFail() {
        adpater.notifyDataSetChanged();
    }

    @Override
    public void onDownloadCancel() {
        adpater.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter{

        public Adapter() {
            FileInputStream fis = null;
            try {
                // A missing or unreadable file lands in the catch and leaves appRecommendInfo
                // null, so getCount reports an empty grid.
                fis = BillionClubActivity.this.openFileInput("billion_club_data");
                ObjectInputStream in = new ObjectInputStream(fis);
                appRecommendInfo = (AppRecommendInfo)in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fis);
            }
            if (downloadingData != null && appRecommendInfo != null) {
                for (ClubInfo item : appRecommendInfo.infos) {
                    if (item.packageName.equals(downloadingData.packageName)) {
                        Log.d("pvf", "downloadingData = item");
                        downloadingData = item;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // Zero rows while nothing is loaded keeps getView from indexing into a null object.
            return appRecommendInfo == null ? 0 : appRecommendInfo.infos.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            BillionClubItem view;
            if (convertView == null || !(convertView instanceof BillionClubItem)) {
                view = (BillionClubItem)LayoutInflater.from(BillionClubActivity.this).inflate(R.layout.billion_club_item, parent, false);
            } else {
                view = (BillionClubItem)convertView;
            }
            // Refreshes the item's download status before it is bound, so a redraw after a
            // download callback shows the latest state in reused cells too.
            ApkDownloadUtil.updateStatus(BillionClubActivity.this, appRecommendInfo.infos[position]);
            view.setData(appRecommendInfo.infos[position]);
            return view;
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every cell reports itself disabled, so the grid applies no selection or item-click
         * handling to them.
         */
        public boolean isEnabled(int position) {
            return false;
        }

    }
}
