/*
 * Settings screen for copy-to-search: a main switch that starts or stops ClipboardWatcher, plus
 * sub-options for non-Chinese-only, direct search, notification and the new watcher. onCreate
 * binds each CheckboxPreferenceView to a PreferenceSetting entry. The activity listens for
 * preference changes only between onResume and onPause. For each sub-option key it copies the new
 * value into MultiProcessPreferences and logs an on or off event. checkShowSubMenu shows one of
 * two sub-option layouts, picked by DictSetting.isNewClipBoard, and only while the main switch is
 * on.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.common.utils.MultiProcessPreferences;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.pref.CheckboxPreferenceView;

public class ClipboardSearchSettingActivity extends DictToolBarActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {
  
  /**
   * Intent extra holding the entry point, which is logged as the event label when the screen
   * opens.
   */
  public static final String FROM_KEY = "from_key";
  
  private CheckboxPreferenceView mActiveSettingView;
  
  private CheckboxPreferenceView mClipboard_use_new;
  
  private CheckboxPreferenceView mNotChineseSettingView;

  private CheckboxPreferenceView mDirectSettingView;
  private CheckboxPreferenceView mNotifySettingView;
  
  private LinearLayout mSubSettingLayout;
  private LinearLayout mSubSettingLayoutOld;
  private String mFrom;
  
  /**
   * Preferred way to open the screen, so that the entry point always travels under FROM_KEY.
   */
  public static void openActivity(Context ct, String from) {
    Intent intent = new Intent(ct, ClipboardSearchSettingActivity.class);
    intent.putExtra(FROM_KEY, from);
    ct.startActivity(intent);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setTitle(R.string.copy_to_search);
    
    Util.collapseStatusBar(this);
    
    PreferenceSetting ps = PreferenceSetting.getInstance();
    mActiveSettingView = (CheckboxPreferenceView) findViewById(R.id.clipboard_search_active_setting);
    mActiveSettingView.setSetting(ps.getSetting("clipboard_watcher"));

    mNotChineseSettingView = (CheckboxPreferenceView) findViewById(R.id.clipboard_search_only_nochinese_setting);
    mNotChineseSettingView.setSetting(ps.getSetting("clipboard_search_only_not_chinese"), true);
    
    mDirectSettingView = (CheckboxPreferenceView) findViewById(R.id.clipboard_search_direct_setting);
    mDirectSettingView.setSetting(ps.getSetting("clipboard_search_direct"), true);
    
    mNotifySettingView = (CheckboxPreferenceView) findViewById(R.id.clipboard_search_notify_setting);
    mNotifySettingView.setSetting(ps.getSetting("clipboard_search_notify"), true);
    
    mClipboard_use_new = (CheckboxPreferenceView) findViewById(R.id.clipboard_watcher_use_new);
    mClipboard_use_new.setSetting(ps.getSetting("clipboard_search_use_new"));
    
    mSubSettingLayout = (LinearLayout) findViewById(R.id.clipboard_search_sub_opt);
    mSubSettingLayoutOld = (LinearLayout) findViewById(R.id.clipboard_search_sub_opt_old);
    // Runs here so the sub-options match the stored switch before the first frame; onResume
    // repeats it after the views are refreshed.
    checkShowSubMenu();
    
    readIntent();
  }

  private void readIntent(){
    mFrom = getIntent().getStringExtra(FROM_KEY);
    Stats.doEventStatistics("clipboard_trans", "clipboard_trans_setting", mFrom);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    PreferenceSetting ps = PreferenceSetting.getInstance();
    // Paired with the unregister in onPause, so changes reach this screen only while it is in the
    // foreground.
    ps.registerOnSharedPreferenceChangeListener(this);
    
    // Each view re-reads its setting, as values may have changed elsewhere while the screen was
    // paused.
    mActiveSettingView.updateView();
    mNotChineseSettingView.updateView();
    mDirectSettingView.updateView();
    mNotifySettingView.updateView();
    mClipboard_use_new.updateView();
    checkShowSubMenu();
  }
  
  private void checkShowSubMenu() {
    boolean newValue = PreferenceSetting.getInstance().getBoolean("clipboard_watcher");
    
    // At most one layout is visible: the new one when isNewClipBoard is true, otherwise the old
    // one, and neither while the main switch is off.
    if (!DictSetting.isNewClipBoard(this)) {
      mSubSettingLayoutOld.setVisibility(newValue ? View.VISIBLE : View.GONE);
      mSubSettingLayout.setVisibility(View.GONE);
    } else {
      mSubSettingLayout.setVisibility(newValue ? View.VISIBLE : View.GONE);
      mSubSettingLayoutOld.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    PreferenceSetting ps = PreferenceSetting.getInstance();
    ps.unregisterOnSharedPreferenceChangeListener(this);
  }
  
  @Override
  public int getLayoutId() {
    return R.layout.activity_clipboard_search_setting;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // Every key in the shared preference file arrives here; keys not listed fall through and are
    // ignored.
    switch(key) {
      // 开关复制搜索
      case "clipboard_watcher":
        // With Config.enableClipboardWatcher false, flipping the main switch neither updates the
        // sub-menus nor starts or stops the watcher.
        if (Config.enableClipboardWatcher) {
          boolean newValue = sharedPreferences.getBoolean(key, true);
          checkShowSubMenu();
          if (newValue) {
            Stats.doEventStatistics("setting", "set_clipboard_on", DictSetting.isNewClipBoard(this) ? "new_clipboard" : "old_clipboard");
            ClipboardWatcher.startWatch(this);
            DictToast.show(getApplicationContext(), getString(R.string.copy_query_has_launch));
          } else {
            Stats.doEventStatistics("setting", "set_clipboard_off", DictSetting.isNewClipBoard(this) ? "new_clipboard" : "old_clipboard");
            ClipboardWatcher.stopWatch(this);
          }
        }
        break;
      case "clipboard_search_only_not_chinese":
        boolean isNotChinese = sharedPreferences.getBoolean(key, true);
        // The value is copied into MultiProcessPreferences under the same key, so it can be read
        // there as well as through PreferenceSetting.
        MultiProcessPreferences.getDefaultSharedPreferences(this).putBoolean("clipboard_search_only_not_chinese", isNotChinese);
        if (isNotChinese) {
          Stats.doEventStatistics("setting", "set_clipboard_no_chinese_on", "");
        } else {
          Stats.doEventStatistics("setting", "set_clipboard_no_chinese_off", "");
        }
        break;
      case "clipboard_search_direct":
        boolean isSearchDirect = sharedPreferences.getBoolean(key, false);
        MultiProcessPreferences.getDefaultSharedPreferences(this).putBoolean("clipboard_search_direct", isSearchDirect);
        if (isSearchDirect) {
          Stats.doEventStatistics("setting", "set_clipboard_direct_on", "");
        } else {
          Stats.doEventStatistics("setting", "set_clipboard_direct_off", "");
        }
        break;
      case "clipboard_search_notify":
        boolean isNotify = sharedPreferences.getBoolean(key, false);
        MultiProcessPreferences.getDefaultSharedPreferences(this).putBoolean("clipboard_search_notify", isNotify);
        // Runs only after the new notify value has been stored under its key.
        ClipboardWatcher.toggleForeground(this);
        if (isNotify) {
          Stats.doEventStatistics("setting", "set_clipboard_notify_on", "");
        } else {
          Stats.doEventStatistics("setting", "set_clipboard_notify_off", "");
        }
        break;
      case "clipboard_search_use_new":
        boolean useNew = sharedPreferences.getBoolean(key, false);
        // Stored like the other sub-options; the layout choice from isNewClipBoard is only
        // re-checked on the main switch change or the next resume.
        MultiProcessPreferences.getDefaultSharedPreferences(this).putBoolean("clipboard_search_use_new", useNew);
        if (useNew) {
          Stats.doEventStatistics("setting", "set_clipboard_new_on", "");
        } else {
          Stats.doEventStatistics("setting", "set_clipboard_new_off", "");
        }
        break;
    }
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Unregisters again after super.onBackPressed, in addition to onPause, so no registration is
    // left once the screen is closed with Back.
    PreferenceSetting.getInstance().unregisterOnSharedPreferenceChangeListener(this);
  }
}
