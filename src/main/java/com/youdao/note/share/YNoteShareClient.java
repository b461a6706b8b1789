/*
 * Wraps a note-API handle for sending notes, with a deferred path for when the note app is
 * missing. share logs a stat and sends the note through a SendNoteRequest. prepareReceiver builds
 * a one-shot local receiver that runs share on a SHARE broadcast. registerReceiver attaches it,
 * which onYNoteAppNotInstalled does once the user agrees to install, so the broadcast sent after
 * installation completes the pending share. The receiver field is the state these steps share, and
 * destroy detaches it.
 */
package com.youdao.note.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.updator.YNoteBundleHelper;
import com.youdao.note.sdk.openapi.IYNoteAPI;
import com.youdao.note.sdk.openapi.SendNoteRequest;
import com.youdao.note.sdk.openapi.YNoteAPIFactory;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.statistics.BindStats;
import com.youdao.note.utils.LogCat;
import com.youdao.note.utils.YNoteClient;

@SuppressLint("NewApi")
public class YNoteShareClient {
    /**
     * Action of the local broadcast that resumes a pending share; PackageAddedReceiver sends it
     * after the note app is installed.
     */
    public static String SHARE;
    public static String DICT_USER_CODE;
    private BroadcastReceiver receiver;
    private Context mContext;
    private IYNoteAPI mApi;

    private LogCat L = LogCat.createInstance(YNoteClient.class);

    public static YNoteShareClient create(Context context, String userCode) {
        IYNoteAPI api = YNoteAPIFactory.getYNoteAPI(context, userCode);
        return new YNoteShareClient(context, api);
    }
    
    private YNoteShareClient(Context context, IYNoteAPI api) {
        mContext = context;
        mApi = api;
    }
    
    /**
     * Only detaches the receiver; the field keeps its value.
     */
    public void destroy() {
        L.i("destroy :",receiver);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
    }
    
    public boolean shareToYNote(YNoteContent content, String from) {
        return false;
    }

    private void registerReceiver() {
        L.i("register receiver for share ",receiver);
        // Does nothing until prepareReceiver has built a receiver. Unregistering first keeps the
        // same receiver from being registered twice, which would run the share twice.
        if(receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            IntentFilter filter = new IntentFilter(SHARE);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
        }
    }

    /**
     * The note and source are captured by the receiver. Any earlier receiver is detached first, so
     * only the latest pending share can fire.
     */
    private void prepareReceiver(final YNoteContent note, final String from) {
        if(receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), SHARE)) {
                    share(note, from);
                    // Detaching and clearing after the first matching broadcast means each
                    // prepared receiver shares at most once.
                    if(receiver != null) {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
                    }
                    receiver = null;
                }
            }
        };
    }

    public boolean shareToYNote(YNoteContent content, String from, boolean forceInstall) {
        return false;
    }

    /**
     * 底层分享发送节点
     */
    private boolean share(YNoteContent note, String from) {
        statsShare(from);
        SendNoteRequest request = new SendNoteRequest();
        request.setYNoteContent(note);
        // Returns whatever the API reports for the send.
        return mApi.sendRequest(request);
    }

    private void statsShare(String from) {
        BindStats.actionSaveToNote(from);
    }

    private void onYNoteAppNotInstalled(final String from, String notice, boolean forceInstall) {
        //征求同意安装
        BindStats.actionInstallYnoteShow(from, true);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.save_to_ynote)
                .setMessage(notice)
                .setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The receiver is registered before installation starts, so the broadcast
                        // sent after install is caught.
                        registerReceiver(); //注册广播接收器
                        BindStats.actionInstallYnoteChecked(from, true);
                        //安装服务
                        YNoteBundleHelper.getInstance(mContext).installBundledApps(mContext, !"ynote".equals("ynote"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling detaches the receiver but keeps the field, so a later
                        // registerReceiver can attach it again.
                        if (receiver != null) {
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
                        }
                    }
                }).show();
    }
}
