/*
 * Runs a credits web page that offers a rewarded video ad and pays the reward through a server
 * call. CreditWebViewClient intercepts the page's video link. For a logged-out user it opens the
 * login screen with request code 2, and onActivityResult answers that code with a cookie reset and
 * a reload; otherwise it calls tryPlayVideo. The ad object is built only for a logged-in user, and
 * the flags isLoadSuccess and isWaitPlay, shared with its callbacks, decide whether to play at
 * once or when onReady fires. onPlayEnd triggers rewardUser, whose message waits in mRewardResult
 * until the window can show it in a dialog, and closing that dialog reloads the page.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.video.VideoAd;
import com.youdao.sdk.video.YouDaoVideo;

import org.json.JSONObject;

public class DictCreditActivity extends YDWebActivity implements AlertDialog.OnDismissListener {
    /**
     * Reward message from the server; null or empty means no dialog is pending, and
     * showRewardDialog sets it back to null after showing.
     */
    private String mRewardResult;
    /**
     * Set by the ad load callbacks; when it is false, tryPlayVideo rebuilds the ad object and
     * loads again.
     */
    private boolean isLoadSuccess = false;
    private YouDaoVideo youDaoVideo;
    /**
     * True while a loading dialog waits for the ad; onReady plays the video only when it is set.
     */
    private boolean isWaitPlay = false;
    RequestParameters mParams;
    AlertDialog mRewardDialog;

    @Override
    protected void onInit() {
        super.onInit();
        initAdSDK();
        requestVideoAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the request code the video link passes when it opens the login screen, so
        // returning from login reloads the page with the new session.
        if (2 == requestCode) {
            reloadWebView();
        }
    }

    private void reloadWebView() {
        // Refresh the web page after user login
        WebView mWebView = getWebView();
        // Skipped while still logged out, so cancelling the login leaves the page as it was.
        if (User.getInstance().isLogin() && mWebView != null) {
            //Add cookie
            DictCookieManager.getInstance().resetCookie(mWebView);
            String url = mWebView.getUrl();
            String targetUrl = DictSetting.CREDIT_URL + "redirect=" + Uri.encode(url == null ? "" : url);
            mWebView.loadUrl(targetUrl);
        }
    }

    public static void goToCreditActivity(Context context, String url) {
        Intent intent = new Intent(context, DictCreditActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("trans_js", false);
        intent.putExtra("fromInfoline", false);
        intent.putExtra("no_bottom_ad", true);
        context.startActivity(intent);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new CreditWebViewClient();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passed as the loading dialog's listener in tryPlayVideo; clearing the flag stops a video
        // that becomes ready after the dialog closed from starting on its own.
        isWaitPlay = false;
    }

    private class CreditWebViewClient extends MyWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for the video link keeps the WebView from navigating to it; every
            // other URL follows the base client.
            if (isVideo(url)) {
                if (User.getInstance().isLogin()) {
                    tryPlayVideo();
                } else {
                    DictToast.show(DictApplication.getInstance(), "请登录后再点击观看");
                    LoginActivity.goToLoginActivity(DictCreditActivity.this,
                            2, "登陆后,看视频领道豆");
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    private boolean isVideo(String url) {
        // A substring match, so the page name anywhere in the URL, query string included, counts
        // as the video link.
        return url.contains("kanshipinzhuandaodou.html");
    }

    private void requestVideoAd() {
        // The ad object exists only if a user was logged in when initAdSDK last ran; otherwise
        // nothing is requested.
        if(youDaoVideo!=null){
            youDaoVideo.loadAd(mParams);
        }
    }

    private void tryPlayVideo() {
        // Three cases: loaded and ready plays at once; loaded but not ready shows a dialog and
        // waits for onReady; not loaded rebuilds the ad object and requests again.
        isWaitPlay = false;
        if (isLoadSuccess) {
            if (youDaoVideo.isReady()) {
                youDaoVideo.play();
            } else {
                showLoadingDialog(getString(R.string.video_loading), this);
                isWaitPlay = true;
            }
        } else {
            showLoadingDialog(getString(R.string.ad_loading), this);
            // The old instance is destroyed before initAdSDK replaces the field, so it is released
            // rather than just dropped.
            destroyAdSDK();
            initAdSDK();
            requestVideoAd();
            // Set after initAdSDK because that method resets the flag to false.
            isWaitPlay = true;
        }
    }

    private void initAdSDK() {
        // Requires login because the logged-in user's id is passed to the ad object.
        if(User.getInstance().isLogin()){
            youDaoVideo = new YouDaoVideo("YOUR_VIDEO_AD_PLACEMENT_ID",
                    User.getInstance().getUserid(), this, new YouDaoVideo.YouDaoVideoListener() {
                @Override
                public void onFail(NativeErrorCode errorCode) {
                    if (DictSetting.isOnTest()) {
                        DictToast.show(DictCreditActivity.this,
                                "广告加载失败");
                    }
                    hideLoadingDialog();
                    // A later tap then takes the rebuild path in tryPlayVideo.
                    isLoadSuccess = false;
                }

                @Override
                public void onSuccess(VideoAd videoAd) {
                    // Loading only marks success; playback waits for onReady, which is where a
                    // waiting tap is served.
                    isLoadSuccess = true;

                    if (DictSetting.isOnTest()) {
                        DictToast.show(DictCreditActivity.this,
                                "广告加载成功");
                    }
                }
            });

            YouDaoVideo.YouDaoVideoEventListener youDaoVideoEventListener = new YouDaoVideo.YouDaoVideoEventListener() {
                @Override
                public void onReady(VideoAd videoAd) {
                    hideLoadingDialog();
                    // Plays only if a tap is waiting; a ready ad with no pending tap stays ready,
                    // so the next tap finds isReady true and plays at once.
                    if (isWaitPlay) {
                        youDaoVideo.play();
                        isWaitPlay = false;
                    }
                }

                @Override
                public void onPlayStart(VideoAd videoAd) {

                }

                @Override
                public void onError(VideoAd videoAd, NativeErrorCode errorCode) {
                    isWaitPlay = false;
                }

                @Override
                public void onPlayEnd(VideoAd videoAd, String s) {
                    // The reward request is sent only when playback ends, not on start, stop or
                    // close.
                    rewardUser();
                }

                @Override
                public void onImpression(VideoAd videoAd) {
                    videoAd.isReady();
                }

                @Override
                public void onClick(VideoAd videoAd) {
                    if (videoAd != null) {
                        final NativeResponse response = videoAd.getNativeResponse();
                        // Opens the click URL inside the app only for responses that are not APK
                        // downloads and have a non-empty URL; other clicks get no handling here.
                        if (response != null && !response.isDownloadApk() && !response.isDownloadApkDetailLink()) {
                            String url = response.getClickDestinationUrl();
                            if (!TextUtils.isEmpty(url)) {
                                UrlUtils.openUrl(DictCreditActivity.this,url);
                            }
                        }
                    }
                }

                @Override
                public void onPlayStop(VideoAd videoAd) {

                }

                @Override
                public void onClosed(VideoAd videoAd) {
                }
            };
            youDaoVideo.setmYouDaoVideoEventListener(youDaoVideoEventListener);
            // Requests carry no location.
            mParams = new RequestParameters.Builder().
                    location(null).build();
            isLoadSuccess = false;
            isWaitPlay = false;
            // Empty rather than null, both of which showRewardDialog treats as nothing to show.
            mRewardResult = "";
        }
    }

    private void destroyAdSDK() {
        if (youDaoVideo != null) {
            // Nulling the field makes requestVideoAd skip until initAdSDK builds a new instance.
            youDaoVideo.destroy();
            youDaoVideo = null;
        }
    }

    private void rewardUser() {
        // When the user has watched the ads, inform the service side
        // reward the user
        new UserTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                // Runs off the main thread and returns the JSON "msg" value ("" when absent), or
                // null for an empty response or any exception; e.g. {"msg":"ok"} gives "ok".
                try {
                    NetworkTasks.GetStringTask getString =
                            new NetworkTasks.GetStringTask(DictSetting.REWARD_CREDIT);
                    String result = getString.execute();

                    if(!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        return json.optString("msg", "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                mRewardResult = result;
                // Without window focus the result stays stored, and onResume shows it once the
                // activity is back in front.
                if(hasWindowFocus()) {
                    showRewardDialog();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        destroyAdSDK();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a reward that arrived while the activity lacked focus; with nothing pending this
        // does nothing.
        showRewardDialog();
    }

    private void showRewardDialog(){
        if(!TextUtils.isEmpty(mRewardResult)){
            // Any reward dialog already on screen is closed first so only one exists at a time.
            dismissRewardDialog();
            mRewardDialog = new AlertDialog.Builder(this)
                    .setView(getDialogView()).create();
            mRewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Closing the reward dialog, by the confirm image or any other way, reloads
                    // the page.
                    reloadWebView();
                }
            });
            mRewardDialog.show();
            // Cleared after showing so a later onResume does not show the same reward again;
            // getDialogView already read the value while the builder ran.
            mRewardResult = null;
        }
    }

    private void dismissRewardDialog(){
        if(mRewardDialog!=null) {
            // Dismissing fires the dismiss listener set in showRewardDialog, so this also reloads
            // the page.
            mRewardDialog.dismiss();
            mRewardDialog = null;
        }
    }

    private View getDialogView(){
        // Inflated with no parent because the AlertDialog hosts the view.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reward_credit,null);
        TextView tv_result = (TextView) view.findViewById(R.id.tv_reward_result);
        tv_result.setText(mRewardResult);
        ImageView iv_confirm = (ImageView) view.findViewById(R.id.iv_confirm);
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissRewardDialog();
            }
        });
        return view;
    }

}
