/*
 * Shows a comment web page for one recommended video item above a native reply bar, and posts the
 * user's reply to the comment service. Bridge handlers in JsApi pass page events (comment count,
 * toolbar visibility, comment config, edit requests, video playback) to a PageInfoListener. The
 * reply bar collects text, a photo (camera or gallery, then crop) and audio. doReply checks login
 * and content and then starts ReplyTask, which uploads media, posts the HTML content and, on
 * success, notifies the page and resets the bar. Only one ReplyTask runs at a time, tracked
 * through mReplyTask.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youdao.common.JsonUtils;
import com.youdao.common.network.NetWorkManager;
import com.youdao.common.network.YDUrl;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UploadUtils;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.BaseWebAppFragment;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.widgets.SwReplyView;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoRecommendCommentFrament extends BaseWebAppFragment implements IReplyListener,
        IImageSelectorActionListener, IAudioRecorderActionListener, IAudioPlayerActionListener {

    /**
     * Set in initViews; getWebView returns null until then.
     */
    private WebView mWebView;

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        // A new JsApi is built on each call, and it holds the fragment only weakly, so bridge
        // handlers never keep a destroyed fragment alive.
        return new JsApi(this);
    }

    private SwReplyView mReplyView;
    /**
     * These request codes select the branch in onActivityResult. Camera and gallery results both
     * lead to a crop request, and the crop result is what finally reaches the reply bar.
     */
    protected static final int REQUEST_CAMARA = 20001;
    protected static final int REQUEST_GALLERY = 20002;
    protected static final int REQUEST_CROP = 20003;
    protected static final int REQUEST_LOGIN = 20004;
    /**
     * mImageTemp receives the raw camera shot; mImageSave receives the cropped image that is shown
     * in the reply bar and later uploaded.
     */
    private File mImageTemp;
    private File mImageSave;
    private ReplyTask mReplyTask;
    /**
     * -1 means the reply targets the article itself; only a value above 0 is sent to the server as
     * the "reply" floor.
     */
    private int mReplyFloor = -1;
    private String mReplyTo;
    /**
     * Holds the count last reported by the page through setCommentNum; onReplySucceed increments
     * it locally.
     */
    private int mCommentCount;
    private VideoRecommendFragment.PageInfoListener mPageInfoListener;

    private InfolineElement mData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_recommend_comment;
    }

    @Override
    protected void initViews(View rootView) {
        // A listener given to setOnSwActionListener before the views existed is applied here, so
        // call order between the two does not matter.
        mWebView = (WebView) rootView.findViewById(R.id.comment_webview);
        mReplyView = (SwReplyView) rootView.findViewById(R.id.reply_view);
        mReplyView.setReplyListener(this);
        mReplyView.setImageSelectorActionListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);
        if (mOnSwActionListener != null) {
            mReplyView.setOnSwActionListener(mOnSwActionListener);
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // Restores the same file paths after recreation, so a camera or crop result that arrives
        // after the activity was rebuilt still reads and writes the files it was started with.
        if (savedInstanceState != null) {
            mImageTemp = new File(savedInstanceState.getString("imageTemp"));
            mImageSave = new File(savedInstanceState.getString("imageSave"));
            if (mImageSave != null && mImageSave.exists()) {

                // Shows the cropped image again only if the crop had already produced the file.
                mReplyView.setImage(mImageSave);
            }
        } else {
            // A first start gets fresh random names, so a new draft never reuses an earlier image
            // file.
            mImageTemp = new File(PublishUtils.getExternalTempPath(this.getActivity()),
                    PublishUtils.getRandomFileName());

            mImageSave = new File(PublishUtils.getSavePath(getActivity()),
                    PublishUtils.getRandomFileName());
        }
        // mData feeds the stats event in ReplyTask and is replaced by updateData.
        mData = (InfolineElement) getArguments().getSerializable("data");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onViewCreated.
        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());
    }

    /**
     * Packs the item into the arguments and attaches web options whose URL comes from
     * buildLocalUrl, so the page to load is fixed before the fragment is attached.
     */
    public static VideoRecommendCommentFrament newInstance(InfolineElement data) {
        VideoRecommendCommentFrament fragment = new VideoRecommendCommentFrament();
        Bundle bundle = new Bundle();
        WebFactory.Options options = new WebFactory.Options(
                buildLocalUrl(data));
        options.hasInjectTransJS = true;
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        WebAppAgent.setOptionToFragment(fragment, options);
        return fragment;
    }

    private static String buildLocalUrl(InfolineElement data) {
        String pid = UrlUtils.getPaperPid(data.url);
        String serverName = UrlUtils.getPaperServerName(data.url);
        String srcStyle = data.style;
        YDUrl.Builder urlBuilder;
        if (data.url.startsWith("http://xue.youdao.com/zx/m/")
                || data.url.startsWith("http://xue.youdao.com/zx/mnew/")
                || data.url.startsWith("http://xue.youdao.com/sw/m/")) {
            String baseUrl =
                    String.format("file://%s/sw/comment.html",
                            ResourceManager.getInstance().getResourceDir());
            urlBuilder = new YDUrl.Builder(baseUrl)
                    .addEncodedParam("pid", pid)
                    .addEncodedParam("server", serverName)
                    .addEncodedParam("baseUrl", data.url)
                    .addParam("style", srcStyle)
                    .addParam("infoId", data.id + "");
        } else {
            urlBuilder = new YDUrl.Builder(data.url);
        }
        return urlBuilder.build().toUrlString(false);
    }

    /**
     * Answers a pending bridge message with the given JSON, letting the page finish a request it
     * started.
     */
    public void responseReplyMessage(Message replyMessage, JsonObject result) {
        mYdkManager.response(replyMessage, result);
    }

    public void commentArticle(String content) {
        mYdkManager.commentArticle(content);
    }

    /**
     * Called after a successful login in onActivityResult, so the web view's cookies are reset for
     * the new session.
     */
    public void resetCookie() {
        DictCookieManager.getInstance().resetCookie(getWebView());
    }

    private static class JsApi {

        /**
         * When the fragment is gone, getPageInfoListener returns null and handlers skip the
         * listener call.
         */
        private WeakReference<VideoRecommendCommentFrament> mFragmentRef;

        public JsApi(VideoRecommendCommentFrament fragment) {
            mFragmentRef = new WeakReference(fragment);
        }

        public VideoRecommendFragment.PageInfoListener getPageInfoListener() {
            VideoRecommendCommentFrament fragment = mFragmentRef.get();
            return fragment != null ? fragment.mPageInfoListener : null;
        }

        @JsBridgeInterface
        public BaseJsHandler editComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message replyMessage) {
                    // Passes the message itself to the listener along with user and floor (0 if
                    // absent), because this handler sends no immediate response and the listener
                    // is left to answer it.
                    VideoRecommendFragment.PageInfoListener listener = getPageInfoListener();
                    if (listener != null) {
                        String user = YDKMsgUtils.optString(replyMessage, "user", null);
                        int floor = YDKMsgUtils.optInt(replyMessage, "floor", 0);
                        listener.editComment(user, floor, replyMessage);
                    }
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler setCommentNum() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message replyMessage) {
                    // The count is stored on the fragment even when no listener is set, so a later
                    // successful reply increments from the page's own figure. For example,
                    // counts=5 followed by one reply reports 6.
                    int commentCount = YDKMsgUtils.optInt(replyMessage, "counts", 0);
                    VideoRecommendFragment.PageInfoListener listener = getPageInfoListener();
                    VideoRecommendCommentFrament fragment = mFragmentRef.get();
                    if (fragment != null) {
                        fragment.mCommentCount = commentCount;
                    }
                    if (listener != null) {
                        listener.setCommentNum(commentCount);
                    }
                    // Responds OK whether or not the fragment or listener is still present, so the
                    // page's call always completes.
                    mYdkManager.response(replyMessage, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };

        }

        @JsBridgeInterface
        public BaseJsHandler commentToolbar() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message replyMessage) {
                    VideoRecommendFragment.PageInfoListener listener = getPageInfoListener();
                    if (listener != null) {
                        // A missing "hidden" flag means the toolbar is shown.
                        boolean commentToolbarHidden = YDKMsgUtils.optBoolean(replyMessage, "hidden", false);
                        listener.commentToolbar(commentToolbarHidden);
                    }
                    mYdkManager.response(replyMessage, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler configComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message replyMessage) {
                    VideoRecommendFragment.PageInfoListener listener = getPageInfoListener();
                    if (listener != null) {
                        String item = YDKMsgUtils.optString(replyMessage, "item", null);
                        // When the page omits them, product defaults to "sw" and url to a fixed
                        // add endpoint, while item stays null. These values go to the listener
                        // only; reply needs the fragment's own fields, which are set through
                        // configComment.
                        String product = YDKMsgUtils.optString(replyMessage, "product", "sw");
                        String url = YDKMsgUtils.optString(replyMessage, "url", "http://xue.youdao.com/pinglun/add");
                        listener.configComment(item, product, url);
                    }
                    mYdkManager.response(replyMessage, com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler playVideo() {
            // PlayVideoHandler turns the message into an InfolineElement before this callback
            // runs.
            return new PlayVideoHandler() {
                @Override
                public void playVideo(InfolineElement data) {
                    VideoRecommendFragment.PageInfoListener listener = getPageInfoListener();
                    if (listener != null) {
                        listener.playVideo(data);
                    }
                }
            };
        }
    }

    public void setPageInfoListener(VideoRecommendFragment.PageInfoListener listener) {
        this.mPageInfoListener = listener;
    }

    /**
     * Replaces the item, rebuilds the URL the same way newInstance does, and clears history before
     * loading, so back navigation in the web view cannot return to the previous item's page.
     */
    public void updateData(InfolineElement data) {
        mData = data;
        this.mWebOptions.url = buildLocalUrl(data);
        getWebView().clearHistory();
        loadOptionUrl();
    }

    /**
     * Audio playback and recording need no fragment-side handling; SwReplyView keeps the audio
     * itself.
     */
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
        Activity activity = getActivity();
        if (activity != null) {
            // The camera writes to mImageTemp, and the REQUEST_CAMARA branch then crops that file
            // into mImageSave.
            PublishUtils.takePhoto(activity, Uri.fromFile(mImageTemp),
                    REQUEST_CAMARA);
        }
    }

    @Override
    public void onImageSelect() {
        Activity activity = getActivity();
        if (activity != null) {
            PublishUtils.selectImage(getActivity(), REQUEST_GALLERY);
        }
    }

    /**
     * Switches to a new save file instead of reusing the old one. Because ReplyTask compares files
     * by object identity, the new File also never matches an earlier upload.
     */
    @Override
    public void onImageCancel() {
        Activity activity = getActivity();
        if (activity != null) {
            mImageSave = new File(PublishUtils.getSavePath(activity),
                    PublishUtils.getRandomFileName());
            mReplyView.setImage(null);
        }
    }

    @Override
    public void doReply() {
        // Hiding the keyboard comes first. Without login, the flow goes to LoginActivity, and the
        // REQUEST_LOGIN result calls doReply again. An empty draft only shows a toast.
        Activity activity = getActivity();
        if (activity != null) {
            PublishUtils.hideSoftInputMethod(activity, mReplyView.getCommentView());
            if (!User.getInstance().isLogin()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else if (!mReplyView.hasContent(true)) {
                Toast.makeText(activity,
                        activity.getString(R.string.reply_cannot_be_null),
                        Toast.LENGTH_SHORT).show();
            } else {
                reply(mReplyView.getImage(), mReplyView.getAudio(), mReplyView.getAudioLength(), mReplyView.getComment());
            }
        }
    }

    @Override
    public void onDisplayStatusChanged(int status) {
    }

    public void showCommentInput(String replyTo, String floor) {
        // Switching to another target clears the draft, while reopening for the same target keeps
        // it. An empty or null floor becomes -1 (article reply); "3" becomes 3; non-numeric text
        // throws NumberFormatException.
        boolean isNewTo = !TextUtils.equals(mReplyTo, replyTo);
        mReplyTo = replyTo;
        mReplyFloor = TextUtils.isEmpty(floor) ? -1 : Integer.parseInt(floor);
        if (isNewTo) {
            cleanReplyView();
        }
        // With no target user, the hint stays as it was, which is the article hint whenever the
        // view was just cleaned.
        if (!TextUtils.isEmpty(replyTo)) {
            mReplyView.getCommentView().setHint(
                    getString(R.string.sw_comment_reply_user_hint, replyTo));
        }
        mReplyView.showComment();
    }

    private void cleanReplyView() {
        mReplyView.clean();
        mReplyView.getCommentView().setHint(R.string.sw_comment_reply_article_hint);
    }

    /**
     * Resets the target back to the article, clears and minimizes the bar, then pushes the
     * incremented count; it dereferences mPageInfoListener directly.
     */
    private void onReplySucceed() {
        mReplyFloor = -1;
        mReplyTo = null;
        cleanReplyView();
        mReplyView.minimize();
        mPageInfoListener.setCommentNum(++mCommentCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the draft and file paths stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null) {
                switch (requestCode) {
                    case REQUEST_CAMARA:
                        if (PublishUtils.isExternalStorageWriteable()) {
                            // Cropping writes into mImageSave on external storage, so it is
                            // attempted only when that storage is writable.
                            PublishUtils.cropImage(activity, mImageTemp.getAbsolutePath(),
                                    mImageSave.getAbsolutePath(), REQUEST_CROP);
                        } else {
                            Toast.makeText(activity, R.string.external_storage_err, Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case REQUEST_GALLERY:
                        // The gallery returns the image as a content URI in the intent, and that
                        // URI is cropped into the same save file.
                        if (data.getData() != null) {
                            PublishUtils.cropImage(activity, data.getData(),
                                    mImageSave.getAbsolutePath(), REQUEST_CROP);
                        }
                        break;
                    case REQUEST_CROP:
                        mReplyView.setImage(mImageSave);
                        break;
                    // A successful login retries the reply and then resets cookies; the case then
                    // falls into default, which only breaks.
                    case REQUEST_LOGIN:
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
    }

    /**
     * Starts nothing while a task is running (mReplyTask set) or before configComment has supplied
     * a URL; in both cases the call does nothing and gives no feedback. ReplyTask clears
     * mReplyTask when it finishes or is cancelled.
     */
    public void reply(File imagePath, File audioPath, long audioLength, String content) {
        if (mReplyTask == null && !TextUtils.isEmpty(mReplyUrl)) {
            mReplyTask = new ReplyTask(this, imagePath, audioPath, audioLength, content, mReplyUrl, mReplyItem, mReplyProduct, mReplyFloor, mData);
            mReplyTask.execute();
        }
    }

    private String mReplyItem;
    private String mReplyProduct;
    private String mReplyUrl;
    private Message mReplyMessage;

    /**
     * Supplies the endpoint, item and product that reply passes to every ReplyTask.
     */
    public void configComment(String item, String product, String url) {
        this.mReplyItem = item;
        this.mReplyProduct = product;
        this.mReplyUrl = url;
    }

    /**
     * Kept so initViews can apply a listener that was set before the reply view existed.
     */
    private SwReplyView.OnSwActionListener mOnSwActionListener = null;

    public void setOnSwActionListener(SwReplyView.OnSwActionListener listener) {
        mOnSwActionListener = listener;
        if (mReplyView != null) {
            mReplyView.setOnSwActionListener(listener);
        }
    }

    public void minimizeReplyView() {
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        }
    }

    /**
     * Shows a waiting dialog, uploads the image and audio if needed, posts the combined content,
     * then on the main thread reports the result and updates the fragment. The uploaded-file cache
     * is static, so all instances share it.
     */
    static class ReplyTask extends AsyncTask<Void, Void, JsonObject> {

        private String content = "hello";
        private File localImagePath;
        private File localAudioPath;

        /**
         * Remembers the last uploaded File object and its URL; the isXUploaded checks treat a file
         * as uploaded only if it is the same object and its URL is non-empty.
         */
        private static File sUploadedImageFile;
        private static String sUploadedImageUrl;
        private static File sUploadedAudioFile;
        private static String sUploadedAudioUrl;

        private Dialog dialog;
        private int replyFloor = -1;
        private String item;
        private String product;
        private String url;
        private long audioLength;
        private InfolineElement mData;

        public ReplyTask(VideoRecommendCommentFrament fragment, File image, File audio, long audioLength, String content, String url, String item, String product, int floor, InfolineElement data) {
            this.item = item;
            this.content = content;
            this.replyFloor = floor;
            this.localImagePath = image;
            this.localAudioPath = audio;
            this.audioLength = audioLength;
            this.product = product;
            // Passes the endpoint through YDUrl once, so doInBackground posts to the normalized
            // form.
            this.url = new YDUrl.Builder(url).build().toUrlString(true);
            mData = data;
            ref = new WeakReference(fragment);
        }

        /**
         * Clears the cached URLs but keeps the cached File objects; with the URL empty, the next
         * task uploads again even for the same file.
         */
        private void clean() {
            sUploadedAudioUrl = null;
            sUploadedImageUrl = null;
            localImagePath = null;
            localAudioPath = null;
        }

        private WeakReference<VideoRecommendCommentFrament> ref;

        private FragmentActivity getActivity() {
            VideoRecommendCommentFrament fragment = getFragment();
            return fragment != null ? fragment.getActivity() : null;
        }

        private VideoRecommendCommentFrament getFragment() {
            return ref.get();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog exists only if an activity was present; onPostExecute checks for null
            // before dismissing it.
            Activity activity = getActivity();
            if (activity != null) {
                WaitingDialog.Builder builder = new WaitingDialog.Builder(
                        activity).
                        setMessage("正在回复...");
                dialog = builder.create();
                dialog.show();
            }
        }

        private boolean isImageUploaded() {
            // No local image means nothing to upload, so the result is true. A local image counts
            // as uploaded only if it is the cached object and has a URL. Otherwise the stale URL
            // is cleared so buildContent cannot embed it.
            boolean uploaded = true;
            if (localImagePath != null
                    && (sUploadedImageFile != localImagePath || TextUtils.isEmpty(sUploadedImageUrl))) {
                uploaded = false;
            }
            if (!uploaded) {
                sUploadedImageUrl = null;
            }
            return uploaded;
        }

        private boolean isAudioUploaded() {
            boolean uploaded = true;
            if (localAudioPath != null
                    && (sUploadedAudioFile != localAudioPath
                    || TextUtils.isEmpty(sUploadedAudioUrl))) {
                uploaded = false;
            }
            if (!uploaded) {
                sUploadedAudioUrl = null;
            }
            return uploaded;
        }

        @Override
        protected JsonObject doInBackground(Void... params) {
            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // An empty URL or an exception from either upload ends the task with null, which
            // onPostExecute reports as a failure.
            if (!isImageUploaded()) {
                try {
                    String uploadedimageUrl = UploadUtils.uploadImage(NetWorkManager.getInstance().getOkHttpClient(),
                            localImagePath, null);
                    if (!TextUtils.isEmpty(uploadedimageUrl)) {
                        sUploadedImageUrl = uploadedimageUrl;
                        sUploadedImageFile = localImagePath;
                    } else {
                        return null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            if (!isAudioUploaded()) {
                try {
                    String uploadAudioUrl = UploadUtils.uploadAudio(activity,
                            NetWorkManager.getInstance().getOkHttpClient(),
                            localAudioPath, null);
                    if (!TextUtils.isEmpty(uploadAudioUrl)) {
                        sUploadedAudioUrl = uploadAudioUrl;
                        sUploadedAudioFile = localAudioPath;
                    } else {
                        return null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            try {
                // The form carries content, product and item, and adds "reply" only for a positive
                // floor. The response is parsed as JSON; a null response or a parse error yields
                // null.
                HashMap<String, String> finalContent = buildContent();
                finalContent.put("product", product);
                finalContent.put("item", item);
                if (replyFloor > 0) {
                    finalContent.put("reply", String.valueOf(replyFloor));
                }
                String content = UploadUtils.uploadContent(NetWorkManager.getInstance().getOkHttpClient(),
                        url, finalContent, null);
                if (content != null) {
                    Gson gson = new Gson();
                    JsonObject response = gson.fromJson(content,
                            JsonObject.class);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        private HashMap<String, String> buildContent() {
            StringBuilder builder = new StringBuilder();
            HashMap<String, String> map = new HashMap<String, String>();
            // Newlines become <br/>, then the image and audio are appended as tags. For example,
            // "hi\nyou" with image URL U gives hi<br/>you<br/><img src="U"/>, and audio adds
            // <audio src="A" data-length="N"/> where N is audioLength.
            builder.append(content.replace("\n", "<br/>"));
            if (!TextUtils.isEmpty(sUploadedImageUrl)) {
                builder.append("<br/>");
                builder.append("<img src=\"");
                builder.append(sUploadedImageUrl);
                builder.append("\"/>");
            }
            if (!TextUtils.isEmpty(sUploadedAudioUrl)) {
                builder.append("<br/>");
                builder.append("<audio src=\"");
                builder.append(sUploadedAudioUrl).append("\"");
                builder.append(" data-length=\"").append(audioLength);
                builder.append("\"/>");
            }
            map.put("content", builder.toString());
            return map;
        }

        @Override
        protected void onPostExecute(JsonObject data) {
            // Copies are taken because clean nulls the fields; the stats call needs them to
            // classify the post style.
            File imagePath = localImagePath;
            File audioPath = localAudioPath;
            clean();

            FragmentActivity activity = getActivity();
            VideoRecommendCommentFrament fragment = getFragment();
            // With the activity or fragment gone, only the running-task flag is cleared; no toast
            // or dialog handling follows.
            if (activity == null || fragment == null) {
                if (fragment != null) {
                    fragment.mReplyTask = null;
                }
                return;
            }

            if (dialog != null)
                dialog.dismiss();
            if (data != null) {
                // Only code 0 counts as success; a missing code reads as -1 and falls into the
                // failure branch, which prefers the server's msg over the generic text.
                int code = JsonUtils.optInt(data, "code", -1);
                if (code == 0) {
                    // 回复成功，打点
                    Stats.doSwEventStatistics("comment_submit", CommunityLogUtil.getPostStyle(imagePath, audioPath, content), String.valueOf(mData.id), mData.style, mData.url, mData.media, mData.getKeywordsStatsString(), mData.channelId, null, null, null, null);
                    DictToast.show(activity, R.string.reply_success, Toast.LENGTH_SHORT);
                    // A floor reply answers the stored bridge message with user, floor and
                    // content, and resets the bar only when such a message is held. An article
                    // reply goes to commentArticle instead.
                    if (replyFloor > 0) {
                        if (fragment.mReplyMessage != null) {
                            JsonObject object = com.youdao.jssdk.common.util.JsonUtils.makeOkJsonObject();
                            object.addProperty("user", fragment.mReplyTo);
                            object.addProperty("floor", fragment.mReplyFloor);
                            object.addProperty("content", content);
                            fragment.responseReplyMessage(fragment.mReplyMessage, object);
                            fragment.onReplySucceed();
                        }
                    } else {
                        fragment.commentArticle(content);
                        fragment.onReplySucceed();
                    }
                } else {
                    String msg = JsonUtils.optString(data, "msg", "");
                    if (!TextUtils.isEmpty(msg)) {
                        DictToast.show(activity, msg);
                    } else {
                        DictToast.show(activity, R.string.reply_fail);
                    }
                }
            } else {
                DictToast.show(activity, R.string.reply_fail);
            }
            // Clearing the flag lets the next reply call start a new task.
            if (fragment != null) {
                fragment.mReplyTask = null;
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also releases the flag, so a cancelled task does not block later
            // replies.
            VideoRecommendCommentFrament fragment = getFragment();
            if (fragment != null) {
                fragment.mReplyTask = null;
            }
            super.onCancelled();
        }
    }
}
