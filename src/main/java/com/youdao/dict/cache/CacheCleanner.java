/*
 * Clears the app's cached and stored data and then restarts its screens. First, clean wipes the
 * home database store and several in-memory and on-disk caches. It then clears query and
 * translation history, a stored preference and two cache directories. confirmDialog asks the user
 * first. On confirmation, CleanTask shows a progress dialog and runs clean in doInBackground. It
 * then closes every activity and starts the splash activity.
 */
package com.youdao.dict.cache;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.common.utils.HomeDatabaseStore;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.history.QueryTransHistory;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.ijkplayer.cache.CacheProxy;
import com.youdao.dict.task.ReadDataTask;
import com.youdao.dict.updator.DictAssetsUpdator;
import com.youdao.dict.widget.NetworkPhotoView;
import com.youdao.mdict.imageloader.YDDbCacheQueue;

import java.io.File;
import java.io.IOException;

public class CacheCleanner {

    /**
     * 清理各种缓存
     */
    public static void clean(Context context) {

        // clean home database
        HomeDatabaseStore.getInstance(context).removeAll();

        // clean network photo cache
        NetworkPhotoView.forceClean();

        // clean assets updater cache
        DictAssetsUpdator.getInstance().cleanCache();

        // clean query and search history
        QueryWordsHistory.getInstance().clearHistory(false);
        QueryTransHistory.getInstance().clearHistory(false);

        // clean recommend topic
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("topJson", null).commit();

        // clean image loader cache
        YDDbCacheQueue.clearCache(context);

        // clean volley cache
        File cachDir = new File(context.getCacheDir(), "volley");
        // Each directory is deleted only if present; an IOException is printed, and the rest of
        // the cleaning still runs.
        if (cachDir.exists()) {
            try {
                FileUtils.deleteDirectory(cachDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // clean media cache
        cachDir = CacheProxy.getCacheDirectory();
        if (cachDir.exists()) {
            try {
                FileUtils.deleteDirectory(cachDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If deleteDirectory stopped part way, a plain delete is tried as well, which succeeds
        // only when the directory is already empty.
        if (cachDir.exists()) {
            cachDir.delete();
        }

    }

    /**
     * Only the positive button starts the cleaning task; cancel just closes the dialog.
     */
    public static void confirmDialog(final Context context) {
        String title = context.getString(R.string.dialog_clean_cache_title);
        String content = context.getString(R.string.dialog_clean_cache_content);
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CleanTask(context).execute();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Keeps the context passed in so that each stage can reach resources, preferences and
     * activities.
     */
    private static class CleanTask extends UserTask<Void, Void, Void> {

        public CleanTask(Context context) {
            this.context = context;
        }

        private ProgressDialog dialog;
        private Context context;

        @Override
        public void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context
                    .getString(R.string.dialog_clean_cache_processing));
            dialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user cannot dismiss it while data is being
            // deleted.
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // The whole of clean runs in this step, before the flag below is written.
            clean(context);

            // 标记启动时重新加载默认页面
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("load_default_page_v4.2", true).commit();
            // The sleep gives ReadDataTask two seconds before onPostExecute restarts the app;
            // nothing else waits for it to complete.
            new ReadDataTask().execute(context);
            try {
                // 等待ReadDataTask执行
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            dialog.dismiss();
            Toast.makeText(context,
                    R.string.toast_clean_cache_finished,
                    Toast.LENGTH_SHORT).show();

            // 关闭所有页面并重新启动
            DictActivityManager.getInstance().finishAllAvaliableActivity(false);
            // Once every activity is finished, the splash activity is started from the kept
            // context, so the app comes back up from its start screen.
            Intent launchIntent = new Intent(context, DictSplashActivity.class);
            context.startActivity(launchIntent);

            super.onPostExecute(result);
        }

    }

}
