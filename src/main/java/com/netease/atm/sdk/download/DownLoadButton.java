/*
 * A compound view that shows one game's action button and moves it through download, install and
 * open states. Callers pass a Game to onResume or setGame. These read the installed, upgrade and
 * downloaded flags from AppUtil and the shared Downloader, and updateText turns the flags into a
 * label. A touch on the container runs openOrDownloadOrInstall. That method opens the app,
 * installs the APK, or checks login, permission, network and Wi-Fi before downloadNowStep2
 * schedules the download and registers this view as listener. Downloader callbacks then drive the
 * progress bar and the final state through updateDownloadUI, and events for any other game are
 * ignored.
 */
package com.netease.atm.sdk.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.atm.sdk.activity.GameCenterActivity;
import com.netease.atm.sdk.api.GameCenterApi;
import com.netease.atm.sdk.meta.Game;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.util.AppUtil;
import com.netease.atm.sdk.util.PreferencesUtil;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SDKNetworkUtil;
import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;
import com.netease.atm.sdk.util.ToastUtils;

public class DownLoadButton extends RelativeLayout implements BaseDownloader.DownloadListener {

    private Context mContext;

    private View mMainContainer;
    private TextView mDownLoadText;
    private ProgressBar mProgressbar;

    /**
     * State flags read by updateText and the touch handler; while mIsDownloading is set, touches
     * do not start another download from this button.
     */
    private boolean mIsAppInstalled;
    private boolean mNeedUpgrade;
    private boolean mIsDownloaded;
    private boolean mIsDownloading;

    /**
     * Game shown by this button; each listener callback compares its downloadable against it, so
     * callbacks about other games leave this view alone.
     */
    private Game mGame;

    public DownLoadButton(Context context) {
        super(context);
        init(context);
    }

    public DownLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Resets the view, then shows progress if the shared Downloader reports the game as
     * downloading or queued; otherwise it recomputes the flags and the label.
     */
    public void onResume(Game game) {
        resetUi();

        this.mGame = game;

        // For a scored task under the currency system, progress is shown only to a logged-in user,
        // so a logged-out user falls through to the plain label.
        boolean showDownloading =  true;
        if (Score.HAS_CURRENCY_SYSTEM && mGame != null && mGame.getTaskScore() > 0) {
            showDownloading = SSPUtil.isLogined();
        }
        if (Downloader.getInstance(mContext).isDownloadingOrWait(game) && showDownloading) {
            showDownloading();
        } else if (game != null) {
            mIsAppInstalled = AppUtil.isAppInstalled(mContext,
                    game.getPackageName());
            mNeedUpgrade = AppUtil.needUpgrade( mContext, game.getPackageName(),
            		game.getVersion());
            mIsDownloaded = Downloader.getInstance(mContext).isDownloaded(game);

            updateText();
        }
    }

    /**
     * Unlike onResume, this neither resets the view nor looks for a running download or registers
     * as listener; a null game leaves the previous game and label untouched.
     */
    public void setGame(Game game) {
        if (game != null) {
            this.mGame = game;
            this.mIsAppInstalled = AppUtil.isAppInstalled(mContext, this.mGame.getPackageName());
            this.mNeedUpgrade = AppUtil.needUpgrade(mContext, mGame.getPackageName(), mGame.getVersion());
            this.mIsDownloaded = Downloader.getInstance(mContext).isDownloaded(mGame);

            updateText();
        }
    }

    /**
     * A finished download clears mIsDownloading and marks the game downloaded, so updateDownloadUI
     * hides the bar and updateText shows the install label, or the open label if the app is
     * installed and current.
     */
    @Override
    public void onOK(BaseDownloadable downloadable) {
        if (downloadable.isEqual(mGame)) {
            this.mIsDownloading = false;
            this.mIsDownloaded = true;

            updateDownloadUI();
        }

    }

    /**
     * Progress is applied only while mIsDownloading is set, so a late event after onOK, onFailed
     * or onCanceled cannot overwrite the final label.
     */
    @Override
    public void onProgress(BaseDownloadable downloadable, int progress) {
        if (downloadable.isEqual(mGame) && this.mIsDownloading) {
            updateProgress(progress);
        }
    }

    @Override
    public void onFailed(BaseDownloadable downloadable) {
        // Failure also clears mIsDownloaded, so the label goes back to download or update and the
        // next touch starts a fresh download.
        if (downloadable.isEqual(mGame)) {
            this.mIsDownloading = false;
            this.mIsDownloaded = false;
            Toast.makeText(
                   mContext, "下载失败，点击打开游戏页面重新下载",
                    Toast.LENGTH_LONG).show();
            updateDownloadUI();
        }
    }

    @Override
    public void onCanceled(BaseDownloadable downloadable) {
        // Same reset as a failure but without the toast.
        if (downloadable.isEqual(mGame)) {
            this.mIsDownloading = false;
            this.mIsDownloaded = false;

            updateDownloadUI();
        }
    }

    /**
     * Layout, view ids, drawables and colors are all looked up by name through ResourceUtil; the
     * label starts as the download text until a game is supplied.
     */
    private void init(Context context) {
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View mainLayout = inflater.inflate(
                ResourceUtil.getTypeLayout(context, "atm_download_button"),
                this);

        this.mMainContainer = mainLayout.findViewById(
                ResourceUtil.getTypeId(context, "atm_download_button_container"));
        this.mDownLoadText = (TextView) mainLayout.findViewById(
                ResourceUtil.getTypeId(context, "atm_download_text"));
        this.mDownLoadText.setText("下载");
        this.mProgressbar = (ProgressBar) mainLayout.findViewById(
                ResourceUtil.getTypeId(context, "atm_download_progressbar"));

        // Touch handling swaps between the pressed and normal backgrounds only while the label
        // reads the open text, and it fires the action on ACTION_UP; returning true consumes
        // ACTION_DOWN, so the container keeps receiving the rest of the gesture.
        this.mMainContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                CharSequence text = mDownLoadText.getText();
                boolean isOpen = false;
                // The open state is detected from the label text, so a reward label written by
                // setText never counts as open.
                if (StringUtil.isNotBlank(text) && text.equals("打开")) {
                    isOpen = true;
                }
                String bgKey = null;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 阴影背景
                        if (isOpen) {
                            bgKey = "atm_round_black";
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case  MotionEvent.ACTION_CANCEL: {
                        // 正常按钮背景
                        if (isOpen) {
                            bgKey = "atm_round_frame_black";
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (StringUtil.isNotBlank(bgKey)) {
                    mMainContainer.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext, bgKey));
                }
                // ACTION_UP reaches this view even when the finger lifted outside it, so the
                // action still runs then; ACTION_CANCEL only restores the background.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!DownLoadButton.this.mIsDownloading)
                        openOrDownloadOrInstall();
                }
                return true;
            }
        });
    }

    /**
     * Order matters: an installed, current app opens even when an APK file exists, and a
     * downloaded APK is installed rather than downloaded again; only after both checks are the URL
     * and login examined.
     */
    public void openOrDownloadOrInstall() {

        if(mGame == null) {
            SDKLogger.i(DownLoadButton.class, "game is null!");
            return;
        }

        if (mIsAppInstalled && !mNeedUpgrade) {
            AppUtil.openApp(mContext, mGame.getPackageName());
            return;
        }

        if (this.mIsDownloaded) {
            AppUtil.installApk(mContext,
                    Downloader.getInstance(mContext)
                            .getDestFilePath(this.mGame));
            GameCenterActivity.setNeedResumeUpdateUI();

            /* 上报安装开始状态 */
            GameDataFetcher.notifyLog(mGame.getAdId(), 700);
            return;
        }

        if (StringUtil.isBlank(this.mGame.getDownloadUrl())) {
            SDKLogger.i(DownLoadButton.class, "game url is null!");
            return;
        }

        // A logged-out user cannot download an unfinished scored task. Confirming queues the game
        // in DownloadWaitList and starts login; DownloadWaitList.scheduleDownload4Login later
        // schedules it without registering this view, and onResume's showDownloading reattaches
        // the listener.
        if (!SSPUtil.isLogined() && this.mGame != null && this.mGame.getTaskScore() > 0 && !this.mGame.isTaskDone()) {
            new AlertDialog.Builder(this.mContext)
                    .setTitle("提示")
                    .setMessage("请登陆您的账号")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    GameCenterApi gameCenterApiObj = GameCenterApi.getInstance(mContext, null);
                                    if (gameCenterApiObj != null && gameCenterApiObj.getLoginDelegate() != null) {
                                        DownloadWaitList.getInstance().addWaitTask4Login(mGame);
                                        gameCenterApiObj.getLoginDelegate().doLogin();
                                    } else {
                                        ToastUtils.showToast("登陆信息有误，请重启应用");
                                    }
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
        } else {
            downloadNowStep1();
        }
    }

    /**
     * The storage permission is checked before the network, and either failure shows a toast and
     * stops. On mobile data, a dialog quotes the game size before downloadNowStep2 runs; for
     * example, a size of 50 puts 50MB into the message.
     */
    private void downloadNowStep1() {
        boolean permission = AppUtil
                .checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permission) {
            ToastUtils.showToast("没有写外部存储器的权限");
            return;
        }

        if (!SDKNetworkUtil.isNetworkNormal(mContext)) {
            ToastUtils.showToast("你的网络有问题，请检查你的网络设置");
            return;
        }

        if(!SDKNetworkUtil.isWifi(mContext)){
            new AlertDialog.Builder(mContext)
                    .setTitle("温馨提醒")
                    .setMessage("当前不是wifi网络，下载将会使用"
                            + (mGame != null ? mGame.getSize() + "MB" : "")
                            + "流量，确定下载吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    downloadNowStep2();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
        }else{
            downloadNowStep2();
        }
    }

    /**
     * The flag is set before the refresh so that updateDownloadUI shows the bar at the
     * Downloader's current progress and further touches are ignored; this view is then registered
     * to receive that game's callbacks.
     */
    private void downloadNowStep2(){
        mIsDownloading = true;
        updateDownloadUI();

        Downloader.getInstance(mContext).downloadSchedule(mGame);
        Downloader.getInstance(mContext).setListener(this, mGame);
    }

    /**
     * Reattaches to a download already held by the shared Downloader. A progress of 100 or more
     * counts as finished: mIsDownloaded is set, mIsDownloading is cleared, and updateText then
     * shows install, or open if the app is installed and current.
     */
    private void showDownloading() {
        if (this.mGame == null)
            return;

        this.mIsAppInstalled = AppUtil.isAppInstalled(mContext, mGame.getPackageName());
        this.mNeedUpgrade = AppUtil.needUpgrade(mContext, mGame.getPackageName(), mGame.getVersion());

        Downloader.getInstance(mContext).setListener(this, mGame);

        if (Downloader.getInstance(mContext).getDownloadProgress(mGame) < 100)
            this.mIsDownloading = true;
        else {
            this.mIsDownloaded = true;
            this.mIsDownloading = false;
        }

        updateDownloadUI();
    }

    /**
     * Single refresh point after state changes: while downloading, it shows the bar at the
     * Downloader's progress for mGame; otherwise it hides the bar and lets updateText pick the
     * label.
     */
    private void updateDownloadUI() {
        if (this.mIsDownloading) {
            int progress = Downloader.getInstance(mContext)
                    .getDownloadProgress(
                            this.mGame);
            updateProgress(progress);
        } else {
            this.mProgressbar.setVisibility(GONE);
            updateText();
        }
    }

    /**
     * Progress is on a 0 to 100 scale; for example, 42 fills the bar to 42 of 100 and replaces any
     * state label with "42%" in black text.
     */
    private void updateProgress(int progress) {
        this.mProgressbar.setMax(100);
        this.mProgressbar.setProgress(progress);
        this.mProgressbar.setVisibility(VISIBLE);
        this.mDownLoadText.setText(String.valueOf(progress) + "%");
        this.mDownLoadText.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_black")));
    }

    /**
     * The red background and white text are set first so that styling left from the open state
     * does not persist. Installed and needing an upgrade gives install if the APK is downloaded,
     * else update. Installed and current gives open with the outlined frame. Not installed gives
     * install or download. Install and download pass through setText, which may swap in a reward
     * label.
     */
    private void updateText() {
        this.mMainContainer
                .setBackgroundResource(ResourceUtil.getTypeDrawable(mContext,
                        "atm_round_red"));
        this.mDownLoadText.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_white")));

        if (mIsAppInstalled) {
            if (this.mNeedUpgrade) {
                if (this.mIsDownloaded)
                    setText("安装");
                else
                    this.mDownLoadText.setText("更新");
            } else {
            	this.mMainContainer.setBackgroundResource(ResourceUtil.getTypeDrawable(mContext,
                        "atm_round_frame_black"));
            	this.mDownLoadText.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_gift_code_dlg_border")));
                this.mDownLoadText.setText("打开");
            }
        } else {
            if (this.mIsDownloaded)
                setText("安装");
            else
                setText("下载");
        }

        this.mDownLoadText.setVisibility(VISIBLE);
    }

    /**
     * Runs before onResume assigns the new game, so the setText call here still consults the game
     * set earlier; it also clears mIsDownloading so touches work until a download is detected.
     */
    private void resetUi() {
        this.setText("安装");
        this.mDownLoadText.setTextColor(getResources().getColor(ResourceUtil.getTypeColor(mContext, "atm_color_white")));
        this.mMainContainer
                .setBackgroundResource(ResourceUtil.getTypeDrawable(mContext,
                        "atm_round_red"));
        this.mProgressbar.setVisibility(GONE);

        this.mIsDownloading = false;
    }

    /**
     * When the game has an unfinished task with a detail, a score of at least 1 and a currency
     * name, it shows a reward such as "+10" over the currency name in place of the text. The
     * install label is kept only when the logged-in user name plus the task id occurs in the
     * stored downloaded-games string; a logged-out user therefore always sees the reward.
     */
    private void setText(String text) {
        if (mGame != null && !StringUtil.isBlank(mGame.getTaskDetail()) && mGame.getTaskScore() >= 1 && !StringUtil.isBlank(Score.CURRENCY_NAME) && !mGame.isTaskDone()) {
            String downloadGames = PreferencesUtil.getDownloadedGames();
            String taskId = null;
            if (SSPUtil.isLogined()) {
                taskId = SSPUtil.sspUserName + mGame.getTaskId();
            }

            if (text.equals("安装") && StringUtil.isNotBlank(downloadGames) && StringUtil.isNotBlank(taskId) && downloadGames.contains(taskId)) {
                this.mDownLoadText.setText(text);
            } else {
                this.mDownLoadText.setText("+" + mGame.getTaskScore() + "\n" + Score.CURRENCY_NAME);
            }
        } else {
            this.mDownLoadText.setText(text);
        }
    }
}
