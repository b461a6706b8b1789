/*
 * Shows a fragment that lists languages for voice translation. The "isLangTo" extra decides
 * whether the picked language is the target or the source, and the other side comes from
 * LanguageData. Picking Chinese or English is left to the fragment, and the activity stays open.
 * Any other pick is handed to an external translator app: if it is installed it opens, otherwise
 * its market page opens and a hint toast shows. Both hand-off paths log statistics and then finish
 * the activity.
 */
package com.youdao.dict.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.ydvoicetranslator.constant.LanguageData;
import com.youdao.ydvoicetranslator.fragment.VoiceLanguageFragment;

/**
 * 仅显示语言列表.
 */
public class VoiceLanguageListActivity extends FragmentActivity {


    //需要区分的两种状态：中文和英文选择语言
    public static final String ZH = "中文";
    /**
     * Compared by equals() with the type string the fragment passes, so they must match its labels
     * exactly.
     */
    public static final String EN = "英文";

    /**
     * Used three ways: to check that the app is installed, to read its version code, and to build
     * its launch and market intents.
     */
    private static final String APP_TRANSLATOR_PACKAGE_NAME = "com.youdao.translator";

    private VoiceLanguageFragment languageFragment;

    /**
     * True means the list picks the target language; it is taken from the "isLangTo" extra, which
     * defaults to true.
     */
    private boolean isLangTo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_language);
        isLangTo = getIntent().getBooleanExtra("isLangTo", true);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is declared in the layout, so it can only be found after setContentView has
        // inflated it.
        languageFragment = (VoiceLanguageFragment) fm.findFragmentById(R.id.fragment_language);
        languageFragment.setLangTo(isLangTo);

        languageFragment.setVoiceListener(new VoiceLanguageFragment.YDVoiceListener() {
            @Override
            public boolean onLanguageSelected(final String type) {
                YLog.d(this, "onLanguageSelected  type = " + type);
                // Returns true for Chinese or English without finishing the activity; every other
                // path finishes it and returns false.
                if (ZH.equals(type) || EN.equals(type)) {
                    /** 中文和英文不需要处理 */
                    return true;
                }
                /** 点击了语言选择，根据是否安装有道翻译官决定行为 */
                if (PackageUtil.isInstalled(VoiceLanguageListActivity.this, APP_TRANSLATOR_PACKAGE_NAME)) {
                    String to, from;
                    // The pick replaces one side of the pair. With isLangTo true it becomes "to"
                    // and "from" is the stored source; with false it becomes "from" and "to" is
                    // the stored target.
                    if (isLangTo) {
                        to = type;
                        from = LanguageData.getInstance().getTransLangFrom();
                    } else {
                        to = LanguageData.getInstance().getTransLangTo();
                        from = type;
                    }
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "select_lang")
                            .put("from", from)
                            .put("to", to)
                            .put("install", "install")
                            .build());
                    int versionCode = PackageUtil.getPkgVersionCode(VoiceLanguageListActivity.this, APP_TRANSLATOR_PACKAGE_NAME);
                    // Apps at or above this version code get a URI that carries the from/to pair;
                    // older ones are only launched, so the pair is not passed on.
                    if (versionCode >= 547000) {
                        Util.openExternalUrl(VoiceLanguageListActivity.this, "ydtranslator://www.youdao.com/voice?" + "from=" + from + "&to=" + to);
                    } else {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(APP_TRANSLATOR_PACKAGE_NAME);
                        startActivity(intent);
                    }
                } else {
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "select_lang")
                            .put("install", "not_install")
                            .build());
                    // A device with no market handler throws ActivityNotFoundException here; it is
                    // swallowed, and the toast still shows.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + APP_TRANSLATOR_PACKAGE_NAME));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    Toast.makeText(VoiceLanguageListActivity.this, R.string.trans_tips, Toast.LENGTH_LONG).show();
                }
                // Reached after either hand-off, so the list closes once control has passed to the
                // other app or the market.
                finish();
                return false;
            }
        });
    }
}
