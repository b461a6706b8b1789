/*
 * Hosts a web page of comments for one info item, with a native reply panel beneath it, and links
 * the two through a JS bridge. The page calls `configComment` to set where replies are posted,
 * `editComment` to open the panel for a reply, and `commentToolbar` to show or hide the panel.
 * Submitting from the panel goes through `doReply`, which may detour through login, and then
 * `reply`, which runs one `SwReplyTask` at a time. On success the result goes back to the page: as
 * an answer to the stored bridge message for a floor reply, or through `commentArticle` otherwise.
 * Images come from the camera or gallery and are always cropped into `mImageSave` before the panel
 * shows them.
 */
package com.youdao.mdict.infoline.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.SwReplyTask;
import com.youdao.dict.widget.DictToast;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.widgets.FunnyReplyView;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FunnyPictureCommentActivity extends BaseWebAppActivity implements
        IReplyListener, IImageSelectorActionListener, IAudioRecorderActionListener,
        IAudioPlayerActionListener {

    /**
     * Intent extra and saved-state key for the `InfolineElement` being commented on;
     * `onViewCreated` reads it without a null check, so the launcher must supply it.
     */
    public static final String PARAMS_DATA = "data";

    /**
     * Request codes passed to `startActivityForResult` and to the cropper, and matched again in
     * `onActivityResult`.
     */
    protected static final int REQUEST_CAMARA = 20001;
    protected static final int REQUEST_GALLERY = 20002;
    protected static final int REQUEST_CROP = 203;
    protected static final int REQUEST_LOGIN = 20004;


    private WebView mWebView;
    private FrameLayout mWebViewContainer;
    private FunnyReplyView mReplyView;
    /**
     * Non-null only while a reply is in flight; every `SwReplyTask` callback sets it back to null
     * so `reply` can start again.
     */
    private SwReplyTask mReplyTask;

    private String mReplyTo;
    private String mReplyItem;
    private String mReplyProduct;
    private String mReplyUrl;
    /**
     * The floor being replied to; -1 (or the 0 the bridge defaults to) means a comment on the
     * article itself rather than on a floor.
     */
    private int mReplyFloor = -1;
    /**
     * Bridge message from the last `editComment` call, kept unanswered until a floor reply
     * succeeds.
     */
    private Message mReplyMessage;

    /**
     * Camera output goes to the temp file and cropping writes into the save file, so the two paths
     * must differ.
     */
    private File mImageTemp;
    private File mImageSave;

    private int mCommentCount;
    private InfolineElement mData;

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        return new JsApi(this);
    }

    /**
     * Holds the activity weakly so the bridge object the web view keeps does not hold a finished
     * activity in memory; each handler does nothing when the reference has been cleared.
     */
    private static class JsApi {
        private WeakReference<FunnyPictureCommentActivity> mRef;

        public JsApi(FunnyPictureCommentActivity activity) {
            mRef = new WeakReference<FunnyPictureCommentActivity>(activity);
        }

        @JsBridgeInterface
        public BaseJsHandler editComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    FunnyPictureCommentActivity activity = mRef.get();
                    if (activity != null) {
                        // A missing `user` gives null, which `editComment` treats as a reply to
                        // the article rather than to a person.
                        String replyTo = YDKMsgUtils.optString(message, "user", null);
                        int replyFloor = YDKMsgUtils.optInt(message, "floor", 0);
                        activity.editComment(replyTo, replyFloor, message);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler commentToolbar() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    FunnyPictureCommentActivity activity = mRef.get();
                    if (activity != null) {
                        boolean hidden = YDKMsgUtils.optBoolean(message, "hidden", false);
                        activity.commentToolbar(hidden);
                    }
                    // The page is answered even when the activity is gone, so its callback is
                    // never left waiting.
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler configComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    FunnyPictureCommentActivity activity = mRef.get();
                    if (activity != null) {
                        String replyItem = YDKMsgUtils.optString(message, "item", null);
                        // A missing `product` or `url` falls back to these defaults, so
                        // `mReplyUrl` is set after any `configComment` call.
                        String replyProduct = YDKMsgUtils.optString(message, "product", "sw");
                        String replyUrl = YDKMsgUtils.optString(message, "url", "http://comments.example/pinglun/add");
                        activity.configComment(replyItem, replyProduct, replyUrl);
                    }
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                }
            };
        }
    }

    @Override
    protected void initViews() {
        // Built on the application context and added to the container in code; `onDestroy` removes
        // it again.
        mWebView = new WebView(getApplicationContext());
        mWebViewContainer = (FrameLayout) findViewById(R.id.webview_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewContainer.addView(mWebView, params);
        mReplyView = (FunnyReplyView) findViewById(R.id.reply_view);
        mReplyView.setReplyListener(this);
        mReplyView.setImageSelectorActionListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);
    }

    @Override
    protected void onViewCreated(Bundle icicle) {
        // A restored state reuses the saved file paths so a cropped image chosen before recreation
        // is shown again; a fresh start gets two new random temp files.
        if (icicle != null) {
            mImageTemp = new File(icicle.getString("imageTemp"));
            mImageSave = new File(icicle.getString("imageSave"));
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }
            mData = (InfolineElement) icicle.getSerializable(PARAMS_DATA);
        } else {
            mImageTemp = new File(PublishUtils.getExternalTempPath(this),
                    PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getExternalTempPath(this),
                    PublishUtils.getRandomFileName());
            mData = (InfolineElement) getIntent().getSerializableExtra(PARAMS_DATA);
        }
        // The id is turned into a string by appending "" (e.g. 42 becomes "42").
        mReplyView.updatePageInfo(mData.id + "", mData.url, mData.style,
                mData.shape);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the paths are saved; the files themselves stay on external storage.
        savedInstanceState.putString("imageTemp", mImageTemp.getAbsolutePath());
        savedInstanceState.putString("imageSave", mImageSave.getAbsolutePath());
        savedInstanceState.putSerializable(PARAMS_DATA, mData);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_funny_picture_comment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebViewContainer.removeView(mWebView);
    }

    private void resetCookie() {
        DictCookieManager.getInstance().resetCookie(mWebView);
    }

    private void commentToolbar(boolean hidden) {
        mReplyView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void configComment(String replyItem, String replyProduct, String replyUrl) {
        mReplyItem = replyItem;
        mReplyProduct = replyProduct;
        mReplyUrl = replyUrl;
    }

    private void editComment(String replyTo, int replyFloor, Message message) {
        mReplyFloor = replyFloor;
        mReplyMessage = message;
        // Switching to a different target, for example from "alice" to "bob" or from a user to
        // null, clears the draft. Reopening for the same user keeps what was typed.
        boolean isNew = !TextUtils.equals(mReplyTo, replyTo);
        mReplyTo = replyTo;
        if (isNew) {
            cleanReplyView();
        }
        if (!TextUtils.isEmpty(replyTo)) {
            mReplyView.getCommentView().setHint(getString(R.string.sw_comment_reply_user_hint, replyTo));
        }
        // Posted so the panel opens after the current bridge callback and the hint change have
        // finished.
        mReplyView.post(new Runnable() {
            @Override
            public void run() {
                mReplyView.showComment();
            }
        });
    }

    private void cleanReplyView() {
        mReplyView.clean();
        mReplyView.getCommentView().setHint(R.string.sw_comment_reply_article_hint);
    }

    /**
     * Resets the target to the article, so the next reply without `editComment` goes through the
     * `commentArticle` path.
     */
    private void onReplySucceed() {
        mReplyFloor = -1;
        mReplyTo = null;
        cleanReplyView();
        mReplyView.minimize();
    }

    /**
     * Does nothing while a task is running or before the page has called `configComment`, so
     * double taps and early taps send nothing.
     */
    private void reply(final File image, final File audio, final long audioLength, final String content) {
        if (mReplyTask == null) {
            if (TextUtils.isEmpty(mReplyUrl)) {
                return;
            }
            // Captures the current floor, item and product. A later `editComment` during the
            // upload does not change what is posted, but it does change the values the success
            // branch reads.
            mReplyTask = new SwReplyTask(image, audio, audioLength, content, mReplyUrl, mReplyItem, mReplyProduct, mReplyFloor, mData,
                    new SwReplyTask.ResultCallback() {
                        @Override
                        public void onSuccess(String response, final String content) {

                            mReplyTask = null;

                            Stats.doSwEventStatistics("comment_submit",
                                    CommunityLogUtil.getPostStyle(image, audio, content),
                                    String.valueOf(mData.id), mData.style, mData.url,
                                    mData.media, mData.getKeywordsStatsString(),
                                    mData.channelId,
                                    null, mData.shape, null, null);

                            DictToast.show(FunnyPictureCommentActivity.this,
                                    R.string.reply_success,
                                    Toast.LENGTH_SHORT);

                            // A positive floor answers the page's pending `editComment` message
                            // with user, floor and content. Otherwise the content is pushed to the
                            // page as a new article comment.
                            if (mReplyFloor > 0) {
                                if (mReplyMessage != null) {
                                    JsonObject object = JsonUtils.makeOkJsonObject();
                                    object.addProperty("user", mReplyTo);
                                    object.addProperty("floor", mReplyFloor);
                                    object.addProperty("content", content);
                                    responseReplyMessage(mReplyMessage, object);
                                    onReplySucceed();
                                }
                            } else {
                                commentArticle(content);
                                onReplySucceed();
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            mReplyTask = null;
                            // A server-supplied message takes precedence over the generic failure
                            // text.
                            if (!TextUtils.isEmpty(message)) {
                                DictToast.show(FunnyPictureCommentActivity.this, message);
                            } else {
                                DictToast.show(FunnyPictureCommentActivity.this, R.string.reply_fail);
                            }
                        }

                        @Override
                        public void onCancel() {
                            mReplyTask = null;
                        }
                    });
            mReplyTask.execute();
        }
    }

    public void responseReplyMessage(Message msg, JsonObject result) {
        mYdkManager.response(msg, result);
    }

    public void commentArticle(String content) {
        mYdkManager.commentArticle(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, including a cancelled login.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMARA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        // Crops the camera's full-size output from the temp file into the save
                        // file; the result comes back as `REQUEST_CROP`.
                        PublishUtils.cropImage(this, mImageTemp.getAbsolutePath(),
                                mImageSave.getAbsolutePath(), REQUEST_CROP);
                    } else {
                        Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;

                case REQUEST_GALLERY:
                    // Gallery picks return a content URI, which is cropped straight into the save
                    // file.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;

                case REQUEST_CROP:
                    mReplyView.setImage(mImageSave);
                    break;
                case REQUEST_LOGIN:
                    // Login returned OK, but the user is checked again before retrying. The cookie
                    // reset makes the web view pick up the new session.
                    boolean isLogin = User.getInstance().isLogin();
                    if (isLogin) {
                        doReply();
                        resetCookie();
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {
    }

    @Override
    public void onBackPressed() {
        // Any display status other than 1 just minimizes the panel. At status 1 the activity
        // closes, asking first only if a draft exists.
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        } else {
            if (mReplyView.hasContent(true)) {
                showQuitDialog();
            } else {
                quit();
            }
        }
    }

    private void quit() {
        finish();
        // Slide animation applied after `finish` for the closing transition.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void showQuitDialog() {
        final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle(getString(R.string.drop_edit));
        reviewDianlog.setContent(getString(R.string.leave));
        reviewDianlog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode, String btnName, int pos) {
                reviewDianlog.dismiss();
                quit();
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String btnName) {
                reviewDianlog.dismiss();
            }
        });
        reviewDianlog.show(getSupportFragmentManager(), "QuitDialog");
    }

    @Override
    public void onAudioPlay() {
    }

    @Override
    public void onAudioStop() {
    }

    @Override
    public void onAudioDelete() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onPhotoTake() {
        // The camera app writes to `mImageTemp`'s file URI, and `onActivityResult` picks it up
        // under `REQUEST_CAMARA`.
        PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        // Points the save file at a new random name, so the discarded crop is not reused by the
        // next selection.
        mImageSave = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
        mReplyView.setImage(null);
    }

    @Override
    public void doReply() {
        // The keyboard is hidden first so it does not cover the login screen or the toast.
        PublishUtils.hideSoftInputMethod(this, mReplyView.getCommentView());
        // Login comes first, then an empty-content check. After login, `onActivityResult` calls
        // this method again, so the content check still runs.
        if (!User.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else if (!mReplyView.hasContent(true)) {
            Toast.makeText(this, getString(R.string.reply_cannot_be_null), Toast.LENGTH_SHORT).show();
        } else {
            // The panel is read at submit time; `reply` snapshots these values into the task.
            reply(mReplyView.getImage(), mReplyView.getAudio(), mReplyView.getAudioLength(), mReplyView.getComment());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics are sent only when an item is loaded. The JSON keys are fixed strings, so
        // `put` is not expected to throw here.
        if(mData != null) {
            JSONObject props = new JSONObject();
            try {
                props.put("style", mData.style);
                props.put("infoId", mData.id);
                props.put("title", mData.title);
                props.put("keywords", mData.getKeywordsStatsString());
                props.put("channel", mData.channelId);
                props.put("media", mData.media);
            } catch (JSONException e) {
                // can not throw exception
            }
            DictAnalytics.onPause(this, props);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DictAnalytics.onResume(this);
    }
}
