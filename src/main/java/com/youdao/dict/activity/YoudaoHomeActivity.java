/*
 * Shows a list of related apps read from the bundled JSON asset "youdao_home/app_list.json".
 * onInit parses it in a UserTask, and the result reaches the RecyclerView adapter through
 * updateUI; on a parse failure or an empty list the activity finishes. Tapping an item's info area
 * opens the app if it is installed, and otherwise opens its download URL. Each tap also logs an
 * "open" or "download" statistic for the item's product.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.io.IOUtils;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.player.video.SmoothLinearLayoutManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.tools.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YoudaoHomeActivity extends DictToolBarActivity {

    @ViewId(R.id.recycler_view)
    RecyclerView mRecylerView;
    private AppListAdapter mAdapter;
    /**
     * Written by loadAppList inside doInBackground and read by updateUI from onPostExecute, which
     * runs after it.
     */
    private List<AppInfo> mData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_youdao_home;
    }

    @Override
    protected void onInitControls() {
        super.setTitle(R.string.title_activity_youdao_home);

        // The adapter starts with an empty list, so nothing is drawn until updateUI passes the
        // parsed data.
        mAdapter = new AppListAdapter(this);
        mRecylerView.setLayoutManager(new SmoothLinearLayoutManager(getApplicationContext()));
        mRecylerView.setAdapter(mAdapter);
    }

    @Override
    protected void onInit() {
        new UserTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                return loadAppList();
            }

            @Override
            public void onPostExecute(Boolean result) {
                updateUI(result);
            }
        }.execute();
    }

    /**
     * Returns true only when the asset opens and Gson parses it. An IOException or
     * JsonSyntaxException is logged and gives false. A parsed but empty list still returns true
     * and is caught in updateUI.
     */
    private boolean loadAppList() {
        AssetManager assetManager = DictApplication.getInstance().getAssets();

        InputStream in = null;
        try {
            in = assetManager.open("youdao_home/app_list.json");
            String json = IOUtils.toString(in, "UTF-8");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<AppInfo> type, which erasure
            // would otherwise lose, so Gson builds AppInfo elements.
            java.lang.reflect.Type listType = new TypeToken<List<AppInfo>>() {
            }.getType();
            mData = gson.fromJson(json, listType);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            // IOUtils.closeQuietly accepts null, so it also works when open() failed before "in"
            // was set.
            IOUtils.closeQuietly(in);
        }
        return false;
    }

    private void updateUI(final boolean success) {
        // A failed load or an empty list finishes the activity, so the user never sees an empty
        // page.
        if (success && !Utils.isEmptyList(mData)) {
            mAdapter.setData(mData);
        } else {
            YLog.e(this, "loadAppList() may has an error");
            finish();
        }
    }

    public static void goToYoudaoHomeActivity(Context context) {
        Intent intent = new Intent(context, YoudaoHomeActivity.class);
        context.startActivity(intent);
    }


    private class AppListAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;
        private List<AppInfo> data;

        public AppListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            data = new ArrayList<>();
        }

        /**
         * Copies into the adapter's own list and clears it first, so a repeated call replaces the
         * items rather than adding to them.
         */
        public void setData(List<AppInfo> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = inflater.inflate(R.layout.youdao_home_item_layout, parent, false);
            return new AppListViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null entry in the list, such as a JSON null, binds nothing to the holder.
            final AppInfo data = this.data.get(position);
            if (data != null) {
                AppListViewHolder viewHolder = (AppListViewHolder) holder;
                viewHolder.mTitle.setText(data.title);
                //Set image
                int resId = Utils.getDrawableId(context, data.appIconRes);
                if (resId != -1) {
                    Glide.with(context).load(resId).into(viewHolder.mAppIcon);
                }
                viewHolder.mAppName.setText(data.appName);
                viewHolder.mAppSummary.setText(data.appSummary);
                // Only the info area is clickable; the title row above it does not react.
                viewHolder.mInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick(data);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Launches the installed app and logs "open". If launching throws for any reason, such as
         * the app being removed after the check, it falls back to the download URL and logs
         * "download", the same as the not-installed branch.
         */
        private void handleClick(AppInfo data) {
            if (PackageUtil.isInstalled(context, data.appPackage)) {
                //安装了，直接打开
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage(data.appPackage));
                    Stats.doYouDaoHomeStatistics("open", data.product);
                } catch (Exception e) {
                    e.printStackTrace();
                    //即使判断了是否安装，打开时也可能已被卸载，所以需要在catch中处理下载
                    UrlUtils.openUrl(context, data.url, "from_youdao_home");
                    Stats.doYouDaoHomeStatistics("download", data.product);
                }
            } else {
                //没有安装，发给下载
                UrlUtils.openUrl(context, data.url, "from_youdao_home");
                Stats.doYouDaoHomeStatistics("download", data.product);
            }
        }
    }

    private static class AppListViewHolder extends RecyclerView.ViewHolder {
        View mParent;
        TextView mTitle;
        RelativeLayout mInfoLayout;
        ImageView mAppIcon;
        TextView mAppName;
        TextView mAppSummary;

        public AppListViewHolder(View itemView) {
            super(itemView);
            mParent = itemView;
            mTitle = (TextView) mParent.findViewById(R.id.title);
            mInfoLayout = (RelativeLayout) mParent.findViewById(R.id.layout_info);
            mAppIcon = (ImageView) mParent.findViewById(R.id.app_icon);
            mAppName = (TextView) mParent.findViewById(R.id.app_name);
            mAppSummary = (TextView) mParent.findViewById(R.id.app_summary);
        }
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, so renaming a field breaks
     * parsing of the asset.
     */
    private static class AppInfo implements Serializable {
        String title;
        String appIconRes;
        String appName;
        String appSummary;
        String appPackage;
        String url;
        String product;
    }
}
