/*
 * Shows a list of apps read from a JSON file bundled in the assets, and lets the user open or
 * download each one. onInitControls attaches an empty AppListAdapter to the RecyclerView. onInit
 * starts a UserTask whose background step parses the asset into mData; its UI-thread step passes
 * the result to updateUI, which either closes the screen or copies mData into the adapter. Tapping
 * a row's info area launches the app's package if it is installed, otherwise it opens the row's
 * URL, and each path records a statistic. updateUI uses mAdapter, so onInitControls must have
 * created it before the task finishes.
 */
package com.youdao.bisheng.activity;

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

/**
 * 有道产品Activity
 *
 */
public class YoudaoHomeActivity extends DictToolBarActivity {
    @ViewId(R.id.recycler_view)
    RecyclerView mRecylerView;
    private AppListAdapter mAdapter;
    /**
     * Written on the background thread by loadAppList and read on the UI thread by updateUI; it
     * stays null if the asset cannot be opened or parsed.
     */
    private List<AppInfo> mData;

    @Override
    protected void onInitControls() {
        setTitle(R.string.title_activity_youdao_home);
        mAdapter = new AppListAdapter(this);
        mRecylerView.setLayoutManager(new SmoothLinearLayoutManager(
                getApplicationContext()));
        mRecylerView.setAdapter(mAdapter);
    }

    @Override
    protected void onInit() {
        // Runs the asset read and JSON parse off the UI thread. The boolean it returns reaches
        // updateUI through onPostExecute.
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
     * Reads the whole asset as one UTF-8 string and lets Gson build a List<AppInfo>. It returns
     * true only when opening, reading and parsing all succeed. IO and JSON syntax errors are
     * printed and give false. A true result does not guarantee a non-empty list, so updateUI
     * checks mData separately.
     */
    private boolean loadAppList() {
        AssetManager am = DictApplication.getInstance().getAssets();
        InputStream is = null;
        try {
            is = am.open("youdao_home/app_list.json");
            String jsonDump = IOUtils.toString(is, "UTF-8");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<AppInfo>, which a plain
            // class literal would lose to erasure.
            mData = gson.fromJson(jsonDump, new TypeToken<List<AppInfo>>() {
            }.getType());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on failure alike, and it tolerates is still being null when
            // am.open threw.
            IOUtils.closeQuietly(is);
        }
        return false;
    }

    /**
     * The list is shown only when the task succeeded and Utils.isEmptyList does not flag mData.
     * Otherwise the error is logged and the activity finishes, so a failed load closes the screen
     * rather than showing an empty list.
     */
    private void updateUI(boolean userTaskResult) {
        if (!(userTaskResult && !Utils.isEmptyList(mData))) {
            YLog.e(this, "loadAppList() may has an error");
            YoudaoHomeActivity.this.finish();
        } else {
            mAdapter.setData(mData);
        }
    }

    /**
     * The adapter keeps its own ArrayList. setData replaces its contents instead of holding the
     * caller's list.
     */
    private class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<AppInfo> data;

        public AppListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            data = new ArrayList<>();
        }

        /**
         * Clears and then copies, so later changes to the caller's list do not reach the adapter.
         * notifyDataSetChanged then rebinds every row. The argument must not be null, because
         * addAll throws on null.
         */
        public void setData(List<AppInfo> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View v = inflater.inflate(R.layout.youdao_home_item_layout, parent,
                    false);
            AppListViewHolder vh = new AppListViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Null entries, such as a null element in the JSON array, are skipped, and the row's
            // views are left as they were.
            final AppInfo item = data.get(position);
            if (item != null) {
                AppListViewHolder vh = (AppListViewHolder) holder;
                vh.mTitle.setText(item.title);
                //加载应用Icon
                int drawableId = Utils.getDrawableId(context,
                        item.appIconRes);
                if (drawableId != -1) {
                    Glide.with(context).load(drawableId)
                            .into(vh.mAppIcon);
                }
                vh.mAppName.setText(item.appName);
                vh.mAppSummary.setText(item.appSummary);

                //设置Item点击事件
                vh.mInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick(item);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        //处理Item点击事件
        private void handleClick(AppInfo data) {
            // If the package is installed, its launch intent is started and "open" is recorded.
            // Any exception during the launch falls back to the same URL-and-"download" path that
            // is used for apps that are not installed.
            if (PackageUtil.isInstalled(context, data.appPackage)) {
                try {
                    startActivity(getPackageManager()
                            .getLaunchIntentForPackage(data.appPackage));
                    Stats.doYouDaoHomeStatistics("open", data.product);
                } catch (Exception e) {
                    e.printStackTrace();
                    UrlUtils.openUrl(context, data.url, "from_youdao_home");
                    Stats.doYouDaoHomeStatistics("download", data.product);
                }
            } else {
                UrlUtils.openUrl(context, data.url, "from_youdao_home");
                Stats.doYouDaoHomeStatistics("download", data.product);
            }
        }
    }

    /**
     * Holds each row's subviews, which are looked up once per inflated row instead of on every
     * bind.
     */
    private static class AppListViewHolder extends RecyclerView.ViewHolder {
        View mParent;
        TextView mTitle;
        RelativeLayout mInfoLayout;
        ImageView mAppIcon;
        TextView mAppName;
        TextView mAppSummary;

        public AppListViewHolder(View v) {
            super(v);
            mParent = v;
            mTitle = (TextView) mParent.findViewById(R.id.title);
            mInfoLayout = (RelativeLayout) mParent
                    .findViewById(R.id.layout_info);
            mAppIcon = (ImageView) mParent.findViewById(R.id.app_icon);
            mAppName = (TextView) mParent.findViewById(R.id.app_name);
            mAppSummary = (TextView) mParent.findViewById(R.id.app_summary);
        }
    }

    /**
     * Gson fills these fields by matching JSON keys to field names. A key that is missing from the
     * JSON leaves its field null.
     */
    private static class AppInfo implements Serializable {
        String title;
        String appIconRes;
        String appName;
        String appSummary;
        String appPackage;
        String product;
        String url;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_youdao_home;
    }

    public static void goToYoudaoHomeActivity(Context context) {
        Intent intent = new Intent(context, YoudaoHomeActivity.class);
        context.startActivity(intent);
    }
}
