/*
 * Shows the app's settings screen and carries out what each setting or action row asks for.
 * onInitControls binds each row view to its setting and hooks clickable rows to onClick, which
 * opens other screens or starts actions such as cache cleaning and logout. While the screen is
 * resumed it listens for preference changes and answers them with statistics events and side
 * effects: push registration, the review reminder service, screen orientation, and moving the data
 * directory when the storage location changes. On pause it stops listening and sends the two push
 * switches to the push service.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.cache.CacheCleanner;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.FileUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.ListPreferenceSetting;
import com.youdao.dict.model.SimplePreferenceSetting;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.review.ReviewEventNotifier;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.SoftwareUpdater;
import com.youdao.dict.widget.pref.CheckboxPreferenceView;
import com.youdao.dict.widget.pref.ListPreferenceView;
import com.youdao.dict.widget.pref.SimplePreferenceView;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.PushService;
import com.youdao.wordbook.ui.pref.WordbookCollectionSettingActivity;

import java.io.File;

/**
 * Handles row clicks and shared-preference changes itself. The preference listener is registered
 * in onResume and removed in onPause, so it sees only changes made while this screen is in the
 * foreground.
 */
public class DictPreferenceActivity extends DictToolBarActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Progress dialog for a running data-directory migration. It is non-null exactly while a
     * migration is in progress, and onSharedPreferenceChanged checks it to avoid starting a second
     * migration.
     */
    private ProgressDialog dialog;

    private ListPreferenceView home_update_setting;
    private CheckboxPreferenceView quick_dict_setting;
    private CheckboxPreferenceView review_sound_setting;
    private CheckboxPreferenceView play_sound_setting;
    private SimplePreferenceView clipboard_watcher_setting;
    private CheckboxPreferenceView allow_landscape_mode_setting;
    private ListPreferenceView save_path_setting;
    private CheckboxPreferenceView add_note_setting;
    private ListPreferenceView note_daily_limit_setting;
    private ListPreferenceView review_notify_setting;
    private CheckboxPreferenceView wlanAutoDownloadUpdatePkgView;
    private CheckboxPreferenceView push_recommendation;
    private CheckboxPreferenceView push_daily;
    private CheckboxPreferenceView push_night;
    private CheckboxPreferenceView push_article;
    private SimplePreferenceView market_grade;
    private SimplePreferenceView recommend_friend;
    private SimplePreferenceView dict_feedback;
    private SimplePreferenceView check_update;
    private SimplePreferenceView about_dict;
    private SimplePreferenceView clean_cache;
    private SimplePreferenceView notes_setting;
    private SimplePreferenceView account_logout;
    private View account_info_group;

    private ReviewEventNotifier notifier;
    /**
     * Used only at logout, to count wordbook entries that have not yet been synced.
     */
    private DictNoteSyncServerDataBaseOperator wordbookDbOperator = new DictNoteSyncServerDataBaseOperator();

    private CheckboxPreferenceView videoAutoPlay;

    private LinearLayout prefContainer;
    private ScrollView scrollView;

    public static final String FROM_DICT_QUERY = "from_dict_query_activity";
    public static final String FROM_NOTES = "from_notes_fragment";
    public static final String FROM_HOME = "from_home_fragment";
    public static final String FROM_BISHENG = "from_bisheng_fragment";
    /**
     * Intent extra key whose value picks a section to open. Of the FROM_* values, only
     * FROM_DICT_QUERY changes behaviour here: the list is hidden and then scrolled to the
     * dictionary section.
     */
    public static final String GOTO_SECTION = "go_to_specified_setting_section";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 expects the result to carry a "call_view_id" extra naming the list row
        // that started the chooser. A missing extra or a non-OK result leaves the rows unchanged.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    int callViewId = data.getIntExtra("call_view_id", -1);
                    if (resultCode == RESULT_OK && callViewId != -1) {
                        updateListPreferenceView(callViewId);
                        // The location was stored while this screen was paused and its listener
                        // off, so the data is moved from here.
                        if (callViewId == R.id.save_path_setting) {
                            onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(this), "save_path_key");
                        }
                    }
                }
        }
    }

    /**
     * The id must belong to a ListPreferenceView in this layout, because the cast below fails for
     * any other view type.
     */
    private void updateListPreferenceView(int callViewId) {
        ListPreferenceView callView = ((ListPreferenceView) findViewById(callViewId));
        callView.updateListViewSummary();
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitControls() {
        setTitle(R.string.setting);
        Util.collapseStatusBar(this);
        scrollView = (ScrollView) findViewById(R.id.pref_scrollview);
        Bundle b = getIntent().getExtras();
        // The list is hidden here and shown again in onStart only after it has been scrolled. This
        // stops the top of the list from flashing before the jump.
        if (b != null && FROM_DICT_QUERY.equals(b.getString(GOTO_SECTION))) {
            scrollView.setVisibility(View.INVISIBLE);
        }
        prefContainer = (LinearLayout) findViewById(R.id.pref_ll);
        PreferenceSetting ps = PreferenceSetting.getInstance();
        // 内容更新
        home_update_setting = (ListPreferenceView) findViewById(R.id.home_update_setting);
        // List rows receive a preference key string, while checkbox and simple rows receive a
        // setting object from PreferenceSetting.
        home_update_setting.setSetting("flipper_data_update_type");

        // 快捷查词
        quick_dict_setting = (CheckboxPreferenceView) findViewById(R.id.quick_dict_setting);
        quick_dict_setting.setSetting(ps.getSetting("quick_query"));

        // 剪贴板取词设置
        clipboard_watcher_setting = (SimplePreferenceView) findViewById(R.id.clipboard_watcher_setting);
        clipboard_watcher_setting.setSetting(ps.getSetting("clipboard_search_menu"));
        clipboard_watcher_setting.setOnClickListener(this);

        // 允许横屏
        allow_landscape_mode_setting = (CheckboxPreferenceView) findViewById(R.id.allow_landscape_mode_setting);
        allow_landscape_mode_setting.setSetting(ps.getSetting("allow_landscape_mode"));

        // 数据存储位置
        save_path_setting = (ListPreferenceView) findViewById(R.id.save_path_setting);
        save_path_setting.setSetting("save_path_key");

        // WLAN下自动下载更新包（已隐藏）
        wlanAutoDownloadUpdatePkgView = (CheckboxPreferenceView) findViewById(R.id.wlan_auto_download_update_pkg_setting);
        wlanAutoDownloadUpdatePkgView
                .setSetting(ps.getSetting("wlan_auto_download_update_pkg"));
        // The row stays bound to its setting but is hidden from the user.
        wlanAutoDownloadUpdatePkgView.setVisibility(View.GONE);

        // 推荐通知-日常推荐
        push_recommendation = (CheckboxPreferenceView) findViewById(R.id.push_recommendation);
        push_recommendation.setSetting(ps.getSetting("push_recommendation"));

        // 推荐通知-夜猫子推送
        push_night = (CheckboxPreferenceView) findViewById(R.id.push_night);
        push_night.setSetting(ps.getSetting("push_night"));

        // 给应用打分
        market_grade = (SimplePreferenceView) findViewById(R.id.market_grade);
        market_grade.setSetting(ps.getSetting("market_grade"));
        market_grade.setOnClickListener(this);

        // 推荐给朋友
        recommend_friend = (SimplePreferenceView) findViewById(R.id.recommend_friend);
        recommend_friend.setSetting(ps.getSetting("recommend_friend"));
        recommend_friend.setOnClickListener(this);

        // 意见反馈
        dict_feedback = (SimplePreferenceView) findViewById(R.id.dict_feedback);
        dict_feedback.setSetting(ps.getSetting("dict_feedback"));
        dict_feedback.setOnClickListener(this);

        // 检测更新
        check_update = (SimplePreferenceView) findViewById(R.id.check_update);
        check_update.setSetting(ps.getSetting("check_update"));
        check_update.setOnClickListener(this);
        // Hidden, so the update check in onClick cannot be reached through this row.
        check_update.setVisibility(View.GONE);

        // 关于有道词典
        about_dict = (SimplePreferenceView) findViewById(R.id.about_dict);
        about_dict.setSetting(ps.getSetting("about_dict"));
        about_dict.setOnClickListener(this);

        // 清除缓存
        clean_cache = (SimplePreferenceView) findViewById(R.id.clean_cache);
        clean_cache.setSetting(ps.getSetting("clean_cache"));
        clean_cache.setOnClickListener(this);

        // The launch source is read once and used only for the page-view statistic below. A
        // missing extra is counted as "dict".
        String source = getIntent().getStringExtra("source");

        // 视频自动播放
        videoAutoPlay = (CheckboxPreferenceView) findViewById(R.id.video_autoplay_setting);
        videoAutoPlay
                .setSetting(PreferenceSetting.getInstance().getSetting("video_auto_play_key"));

        // 单词本设置
        notes_setting = (SimplePreferenceView) findViewById(R.id.notes_setting);
        // The wordbook and logout rows have no stored setting. Each gets a bare
        // SimplePreferenceSetting that only carries its title.
        SimplePreferenceSetting notes_title = new SimplePreferenceSetting();
        notes_title.setTitle(getString(R.string.wordbook_setting));
        notes_setting.setSetting(notes_title);
        notes_setting.setOnClickListener(this);

        // 退出登录
        account_info_group = findViewById(R.id.account_info_group);
        account_logout = (SimplePreferenceView) findViewById(R.id.account_logout);
        SimplePreferenceSetting account_title = new SimplePreferenceSetting();
        account_title.setTitle(getString(R.string.exit_login));
        account_logout.setSetting(account_title);
        // The logout title is drawn in the R1 colour so it stands apart from the ordinary rows.
        account_logout.getTitleView().setTextColor(getResources().getColor(R.color.R1));
        account_logout.setOnClickListener(this);

        if (source == null) {
            source = "dict";
        }
        Stats.doPageViewStatistics("setting_show", source, null);
        // Used when quick lookup is switched, to show its notification.
        notifier = new ReviewEventNotifier(this);
        // 没有安装应用市场的话，隐藏打分选项
        if (ViewUtils.checkMarketMark(this) == null) {
            market_grade.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onStart() {
        // Section jumps are handled here rather than in onInitControls because the scroll target
        // is only known after layout.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String value = b.getString(GOTO_SECTION);
            if (!TextUtils.isEmpty(value)) {
                if (value.equals(FROM_NOTES)) {

                } else if (value.equals(FROM_DICT_QUERY)) {
                    // Posting defers the scroll until the ScrollView has been laid out. Before
                    // that, getTop on the section header would still be 0 and the jump would land
                    // at the top.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView tv = (TextView) findViewById(R.id.dict_section);
                            scrollView.scrollTo(0, tv.getTop());
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
        // super.onStart runs after the jump is queued. The posted runnable still runs only after
        // layout.
        super.onStart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dict_preference;
    }

    @Override
    protected void onResume() {
        // 刷新数据保存目录
        updateSavePathSetting();

        // Login state is checked on every resume, so the account rows follow a login or logout
        // done on another screen.
        checkoutAccountInfo();
        // Records the current storage location as the reference that a later "save_path_key"
        // change is compared against in onSharedPreferenceChanged.
        FileUtils.setOldPath();
        // Registered last, after the save-path choices and the reference path are refreshed, so
        // that the refresh itself does not arrive as a change.
        PreferenceSetting.getInstance().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    private void updateSavePathSetting() {
        // Rebuilds the storage-location choices on each resume. Entries (display names) and entry
        // values (paths) come from FileUtils after it rescans, and must stay index-aligned.
        ListPreferenceSetting setting = (ListPreferenceSetting) PreferenceSetting.getInstance().getSetting(
                "save_path_key");
        FileUtils.updateDataPath();
        setting.setEntries(FileUtils.getDataPathNames());
        setting.setEntryValues(FileUtils.getDataPaths());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once unregistered, changes made on other screens are not seen here. That is why
        // onActivityResult passes the save-path change on by hand.
        PreferenceSetting.getInstance().unregisterOnSharedPreferenceChangeListener(this);

        // Sends the current recommendation and night push switches to PushService with the
        // "UPDATE_PREFS" action, so the service works from the latest values after each visit to
        // this screen.
        Intent i = new Intent(this, PushService.class);
        i.setAction("UPDATE_PREFS");
        i.putExtra("push_recommendation",
                PreferenceSetting.getInstance().getBoolean("push_recommendation"));
        i.putExtra("push_night", PreferenceSetting.getInstance().getBoolean(
                "push_night"));
        startService(i);
    }

    @Override
    protected void onDestroy() {
        // The activity manager is told about the teardown before the base class runs its own
        // onDestroy.
        DictActivityManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity against the fields set in onInitControls. A click on any
        // other view falls through and does nothing.
        if (recommend_friend == v) {// 推荐给朋友
            Intent inviteIntent = new Intent(Intent.ACTION_SEND);
            inviteIntent.setType("text/plain");
            inviteIntent.putExtra(Intent.EXTRA_TEXT, Util.getString(R.string.dict_invite_friend_text));
            try {
                // The share chooser lets the user pick any app that accepts plain text. If none
                // can handle it, a "not supported" toast is shown instead.
                startActivity(Intent.createChooser(inviteIntent, Util.getString(R.string.choose_invite_method)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.function_not_support, Toast.LENGTH_SHORT).show();
            }
        } else if (dict_feedback == v) {// 意见反馈
            Intent intent = new Intent();
            intent.setClass(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (market_grade == v) {//给应用打分
            // The market row is visible only when checkMarketMark returned a non-null intent in
            // onInitControls, and the same call is repeated here to build the intent.
            startActivity(ViewUtils.checkMarketMark(this));
        } else if (check_update == v) {// 检查更新
            // Asks the updater to report "no update" to the user too, so a manual check gives
            // feedback either way.
            SoftwareUpdater.getInstance().setNotifyNoUpdates(true);
            SoftwareUpdater.getInstance().tryToUpdate(this, true);

        } else if (about_dict == v) {// 关于有道词典
            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
        } else if (clean_cache == v) {// 清除缓存
            CacheCleanner.confirmDialog(this);
        } else if (clipboard_watcher_setting == v) {
            ClipboardSearchSettingActivity.openActivity(this, "setting");
        } else if (notes_setting == v) {
            gotoSettings();
        } else if (account_logout == v) {
            handleLogout();
        }
    }

    void showFeedbackPage() {
        // Builds the feedback address with YDUrl, which may add parameters (toUrlString is called
        // with true), and opens it with whatever app handles ACTION_VIEW.
        String url = new YDUrl.Builder(FEED_BACK_URL).build().toUrlString(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private static final String FEED_BACK_URL = "http://m.dictfeedback.example/feedback?prodtype=dict.client";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key gets its own branch, and most of them just log an "on"/"off" statistic. Keys
        // with no branch are ignored. The method is also called directly from onActivityResult for
        // "save_path_key".
        if ("quick_query".equals(key)) {
            if (notifier != null) {
                notifier.showQuickDictNotify();
            }
            Stats.doEventStatistics("setting", "set_quickdict",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        } else if ("flipper_data_update_type".equals(key)) {
            Stats.doEventStatistics("setting", "set_index_network", sharedPreferences.getString(key, null));
        } else if ("choose_query_type".equals(key)) {
            // A missing query type is read as "1" and turned into a label by parseQueryTypeKey
            // before it is logged.
            Stats.doEventStatistics("setting", "set_webdict_network",
                    PreferenceSetting.parseQueryTypeKey(sharedPreferences.getString(key, "1")));
        } else if ("push_recommendation".equals(key)) {
            // Turning recommendations on registers with the push provider, and turning them off
            // unregisters. The night switch only logs, and reaches PushService through onPause.
            Boolean newValue = sharedPreferences.getBoolean(key, false);
            if (newValue) {
                PushManager.getInstance().registerPush();
            } else {
                PushManager.getInstance().unregisterPush();
            }
            Stats.doEventStatistics("setting", "set_push_recommendation", newValue ? "on" : "off");

        } else if ("push_night".equals(key)) {
            Stats.doEventStatistics("setting", "set_push_night",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        } else if ("choose_notes_remind".equals(key)) {
            // Whether the reminder service runs is decided by the application's
            // needShowNoteReviewNotify check, not directly by the new value of this key.
            if (DictApplication.getInstance().needShowNoteReviewNotify()) {
                DictReviewTaskNotifyService.startService(this);
            } else {
                DictReviewTaskNotifyService.stopService(this);
            }
            Stats.doEventStatistics("setting", "set_push_review",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        } else if ("note_browsing_auto_play_sound".equals(key)) {
            Stats.doEventStatistics("setting", "auto_voice_in_browsing",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        } else if ("note_auto_play_sound".equals(key)) {
            Stats.doEventStatistics("setting", "auto_voice_in_review",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        } else if ("allow_landscape_mode".equals(key)) {
            Boolean newValue = sharedPreferences.getBoolean(key, false);
            // Applies the orientation rule to this activity straight away, without waiting for a
            // restart.
            DictApplication.getInstance().checkOrientation(this);
            Stats.doEventStatistics("setting", "set_landscape", newValue ? "on" : "off");
        } else if ("save_path_key".equals(key)) {

            // oldOne is the location recorded by the last setOldPath call, and newOne is the
            // location just chosen. An empty string stands for "not set".
            String oldOne = FileUtils.getOldPath();
            String newOne = PreferenceManager.getDefaultSharedPreferences(this).getString(
                    "save_path_key", "");
            // Migration only starts when the chosen root differs from the recorded one.
            // Reselecting the current entry does nothing.
            // While a migration's dialog is up, its own setting back to the old root is not a
            // new choice.
            if (!newOne.equals(oldOne) && dialog == null) {
                dialog = new ProgressDialog(DictPreferenceActivity.this);
                dialog.setMessage(getString(R.string.migrate_data));
                dialog.setCancelable(false);
                // Records the new choice as the current location before the copy begins. If the
                // copy fails, onPostExecute writes the old path back and records it again.
                FileUtils.setOldPath();
                // The data lives in the same subdirectory under each storage root, so only the
                // root changes.
                final File src = new File(oldOne + "/Youdao/Dict");
                final File destDir = new File(newOne + "/Youdao/Dict");
                // 在后台迁移数据目录，完成后关闭进度框
                new UserTask<Void, Void, Boolean>() {

                    @Override
                    public Boolean doInBackground(Void... params) {
                        // With no data at the old root there is nothing to copy.
                        boolean copied = !src.exists();
                        try {
                            // The copy does not keep file dates (the third argument is false). If
                            // the source is missing, the copy throws and "copied" keeps the value
                            // set above.
                            org.apache.commons.io.FileUtils.copyDirectory(src, destDir, false);
                            copied = true;
                            // The offline dictionary is reloaded from its new location before the
                            // old copy is removed.
                            OfflineDictManager.getInstance().reloadDict();
                            // Failures during the reload or delete are swallowed. Because "copied"
                            // is already true by then, the new location is kept.
                            org.apache.commons.io.FileUtils.deleteDirectory(src);
                        } catch (Exception e) {

                        }
                        // Examples: a missing source returns true, a failed copy of an existing
                        // source returns false, and a successful copy returns true.
                        return copied;
                    }

                    @Override
                    public void onPostExecute(Boolean copied) {
                        // A failed copy sets the location back to the old root, which still holds
                        // the data, and tells the user.
                        if (!copied) {
                            // This write reaches onSharedPreferenceChanged while "dialog" is still
                            // set, so it does not start a second migration.
                            PreferenceSetting.getInstance().putString("save_path_key", oldOne);
                            FileUtils.setOldPath();
                            save_path_setting.updateListViewSummary();
                            Toast.makeText(DictPreferenceActivity.this, R.string.external_storage_err, Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is cleared only at this point, so a new storage choice is
                        // accepted again only after the migration has finished.
                        if (dialog != null) {
                            dialog.cancel();
                            dialog = null;
                        }
                    }
                }.execute();
                // The dialog is shown after the task is queued. It cannot be cancelled, so the
                // user waits until onPostExecute closes it.
                dialog.show();
            }
        } else if ("video_auto_play_key".equals(key)) {
            // The application updates its video autoplay behaviour before the change is logged.
            DictApplication.getInstance().updateVideoAutoPlaySetting();
            Stats.doEventStatistics("setting", "set_video_autoplay",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        } else if ("longman_brief_enable".equals(key)) {
            Stats.doEventStatistics("setting", "longman_brief_switch",
                    (Boolean) (sharedPreferences.getBoolean(key, false)) ? "on" : "off");
        }
    }

    private void checkoutAccountInfo() {
        // The logout row and the account group share one visibility: both are shown when logged in
        // and both hidden (GONE) otherwise.
        int i = User.getInstance().isLogin() ? View.VISIBLE : View.GONE;
        account_logout.setVisibility(i);
        account_info_group.setVisibility(i);
    }

    private void gotoSettings() {
        // Opening wordbook settings from here is counted with "setting" as its source.
        Intent intent = new Intent(this, WordbookCollectionSettingActivity.class);
        startActivity(intent);
        Stats.doEventStatistics("wordbook", "wordbook_quick_set", "setting");
    }

    private void handleLogout() {
        Stats.doEventStatistics("login", "logout_immediately", null);
        // Logout follows three paths. During a sync, it only shows an informational dialog and
        // does not log out. With unsynced words, for example 3, it asks for confirmation first.
        // With none, it logs out at once.
        if (DictApplication.getInstance().isSync()) {
            showSyncingDialog();
        } else {
            // The sync check comes first, so this count is only taken when no sync is running.
            if (wordbookDbOperator.getNumberOfWordsUnSynced() > 0) {
                showNeedSyncDialog();
            } else {
                // After logout the stored last-sync time is removed, and the screen finishes with
                // RESULT_OK so the caller can refresh.
                User.getInstance().logoutAndUnbindAccount(this);
                PreferenceUtil.remove("wordbook.last_sync_time");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showNeedSyncDialog() {
        // Confirming repeats the immediate-logout steps and also logs an "unsync" logout event.
        // Cancelling just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_login)
                .setMessage(R.string.dialog_not_sync_notify_exit_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        User.getInstance().logoutAndUnbindAccount(DictPreferenceActivity.this);
                        PreferenceUtil.remove("wordbook.last_sync_time");
                        Stats.doEventStatistics("login", "logout_unsync", null);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showSyncingDialog() {
        // Has only a confirm button, which closes the dialog. The user stays logged in and can try
        // again once the sync has finished.
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_login)
                .setMessage(R.string.dialog_sync_notify_exit_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public String getControllerId() {
        // Fixed identifier this screen reports to its base class.
        return "DictPreferenceActivity";
    }

}
