/*
 * Checks that the companion note app is installed and at least a minimum version before using it.
 * When it is missing or too old, it prompts to install the bundled copy and logs each step through
 * BindStats. openNotebookGroupInYNote passes "view_note" as the stats source, so a later install
 * can be credited to this prompt by BindStats.handleYnoteInstalled.
 */
package com.youdao.note.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.updator.YNoteBundleHelper;
import com.youdao.note.sdk.openapi.IYNoteAPI;
import com.youdao.note.sdk.openapi.YNoteAPIFactory;
import com.youdao.note.share.YNoteShareClient;
import com.youdao.note.statistics.BindStats;

public class YNoteClient {
    private Context mContext;
    private IYNoteAPI mApi;
    private YNoteShareClient mShareClient;
    /**
     * versionCode below this counts as unsupported, and the old-version prompt is shown instead of
     * opening the app.
     */
    private static final int BUDDLE_PACKAGE_VERSION_CODE = 25;
    
    public static YNoteClient create(Context context) {
        return new YNoteClient(context);
    }
    
    private YNoteClient(Context context) {
        mContext = context;
        mApi = YNoteAPIFactory.getYNoteAPI(mContext.getApplicationContext(), YNoteShareClient.DICT_USER_CODE);
    }

    /**
     * Passes null sources: the dialog then has no title, and BindStats treats the null source as
     * empty, so it logs nothing and clears the stored source.
     */
    public boolean checkInstallYNote(boolean toinstall) {
        return checkInstallYNote(toinstall, null, null);
    }

    /**
     * Returns true only when the app is installed and supported. Otherwise it returns false, and
     * shows the prompt only when toinstall is set.
     */
    private boolean checkInstallYNote(boolean toinstall, String from, String from2) {
        YLog.i(this, "check installed ynote?");
        boolean is_installed = mApi.isYNoteAppInstalled();
        if (is_installed) {
            if (isYNoteVersionSupport()) {
                return true;
            } else if (toinstall) {
                YLog.i(this, "unsupport version");
                showDialog(from, mContext.getString(R.string.ynote_old_version), from2);
            }
        } else if (toinstall) {
            if (mShareClient  == null) {
                mShareClient = YNoteShareClient.create(mContext, YNoteShareClient.DICT_USER_CODE);
            }
            showDialog(from, mContext.getString(R.string.first_use_ynote), from2);
        }
        return false;
    }

    /**
     * from becomes the dialog title; from2 is only the stats source for the show and checked
     * events.
     */
    private void showDialog(String from, String content, final String from2) {
        BindStats.actionInstallYnoteShow(from2, false);
        AlertDialog.Builder bd = new AlertDialog.Builder(mContext);
        bd.setTitle(from)
                .setMessage(content)
                .setPositiveButton(R.string.goon,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                BindStats.actionInstallYnoteChecked(from2, false);
                                // The flag is false only when the category is "ynote" and the
                                // bundle comes from LOCAL; with the default category
                                // "translator_union7" it is true.
                                YNoteBundleHelper
                                        .getInstance(mContext)
                                        .installBundledApps(
                                                mContext,
                                                !(BindStats.category
                                                        .equals("ynote") && DictSetting.GET_BUNDLE_FROM
                                                        .equals(DictSetting.GetBundleType.LOCAL)));
                            }
                        }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Static, so it asks the application's PackageManager rather than mContext. A missing package
     * gives false; versionCode 24 gives false, and 25 gives true.
     */
    public static boolean isYNoteVersionSupport(){
        boolean ret = true;
        PackageManager packageMgr = DictApplication.getInstance()
                .getPackageManager();
        try {
            PackageInfo info = packageMgr.getPackageInfo(
                    YNoteBundleHelper.YNOTE_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            if(info.versionCode < BUDDLE_PACKAGE_VERSION_CODE){
                ret = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    public void openNotebookGroupInYNote() {
        if (checkInstallYNote(true, null, "view_note")) {
            Intent intent = new Intent("com.youdao.note.action.notebook_group");
            intent.putExtra("noteBook_group", "来自有道词典");
            intent.putExtra("ignore_start_home_intent", true);
            // NEW_TASK lets the launch work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try{
                // The event is logged before the launch. If startActivity throws, the old-version
                // prompt is shown with the same source.
                BindStats.action("ynote", "view_note", "view_note");
                mContext.startActivity(intent);
            }catch(Exception e){
                showDialog(null, mContext.getString(R.string.ynote_old_version), "view_note");
            }
        }
    }
    
}
