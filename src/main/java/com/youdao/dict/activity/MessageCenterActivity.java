/*
 * Shows a three-page message center for replies, likes and notifications, each tab with its own
 * badge count and an inline reply editor. Tab headers and the ViewPager stay in sync: a header
 * click moves the pager, and any page change recolors the headers, clears that tab's badge and
 * closes the editor. Badge counts are refreshed through MsgHandler. onResume queues a refresh,
 * while a push event or a read message refreshes at once and then schedules a delayed retry. Only
 * one refresh task runs at a time. Fragments open the reply editor through callbacks, and doReply
 * starts a ReplyTask that uploads any picked image and audio, posts HTML content to the stored
 * reply URL and reports the outcome in a toast.
 */
package com.youdao.dict.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youdao.common.JsonUtils;
import com.youdao.common.ResponseListener;
import com.youdao.common.network.NetWorkManager;
import com.youdao.common.network.YDUrl;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.backgroundmanager.BackgroundEvent;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.dict.fragment.MessageCenterFragment;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.db.MessageCenterStore;
import com.youdao.mdict.models.MessageTag;
import com.youdao.mdict.push.events.PushMessageCenterEvent;
import com.youdao.mdict.tools.UploadUtils;
import com.youdao.mdict.widgets.BadgeView;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;
import com.youdao.ydpublish.view.PublishReplyView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageCenterActivity extends DictToolBarActivity implements
        View.OnClickListener, MessageCenterFragment.ReplyEditorAction, IReplyListener, IImageSelectorActionListener {

    /**
     * Message codes for MsgHandler. MSG_UPDATE carries a Boolean in obj that tells
     * updateMessageCenter whether to clear the current tab's badge. MSG_HIDE_FIRST_TIPS clears the
     * first tab's badge.
     */
    public static final int MSG_UPDATE = 9001;
    public static final int MSG_HIDE_FIRST_TIPS = 9002;

    /**
     * Holds the activity through a WeakReference, so a delayed message (up to 15 minutes, see
     * messageRead) does not keep a finished activity alive. Messages that arrive after the
     * activity is collected are dropped.
     */
    private static class MsgHandler extends Handler {

        private WeakReference<MessageCenterActivity> mActRef;

        public MsgHandler(MessageCenterActivity act) {
            mActRef = new WeakReference<MessageCenterActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageCenterActivity act = mActRef.get();
            if (act == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE:
                    // msg.obj must be a Boolean here; both sendMsgToUpdate and tryAgain set it
                    // that way.
                    act.updateMessageCenter(null, (Boolean) msg.obj);
                    break;
                case MSG_HIDE_FIRST_TIPS:
                    // Clears the reply-me badge whichever tab is selected, because the index is
                    // fixed at 0.
                    act.hideTip(0);
                default:
                    break;
            }
        }
    }

    private MsgHandler mMsgHandler;
    private TextView mReplyMeTab, mApprovalTab, mNotificationTab;
    private BadgeView mReplyMeTip, mApprovalTip, mNotificationTip;
    private ViewPager mViewPager;
    private View mMask;
    private PublishReplyView mReplyView;
    /**
     * Non-null while a reply is in flight. doReply uses it as its guard, and ReplyTask clears it
     * in onPostExecute or onCancelled.
     */
    private ReplyTask mReplyTask = null;
    /**
     * Target of the next reply. showReplyEditor sets it, and it is saved and restored across
     * recreation.
     */
    private String mReplyUrl;

    /**
     * Page index in pager order: 0 reply me, 1 approval, 2 notification.
     */
    private int mSelectedTab = 0;
    private int mSelectedTabColor, mNormalTabColor;

    private UserTask<Void, Void, Boolean> mUpdateCountTask = null;
    /**
     * Non-null while a refresh runs, so overlapping triggers in updateMessageCenter collapse into
     * the one already running.
     */
    private UserTask mMessageCenterTask = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because initFragments and restoreStatus both use mViewPager, mReplyView
        // and mMask.
        initView();

        // Loaded before initFragments, whose selectTab call applies these colors.
        mSelectedTabColor = getResources().getColor(R.color.v6_red);
        mNormalTabColor = getResources().getColor(R.color.gray);
        initFragments();
        restoreStatus(savedInstanceState);
        // Created after the views exist. The hide-tips message is queued and handled only after
        // onCreate has returned.
        mMsgHandler = new MsgHandler(this);
        mMsgHandler.sendEmptyMessage(MSG_HIDE_FIRST_TIPS);
    }

    /**
     * Request codes for the camera, gallery and crop activities, dispatched in onActivityResult.
     */
    protected static final int REQUEST_CAMARA = 4;
    protected static final int REQUEST_GALLERY = 5;
    protected static final int REQUEST_CROP = 203;

    /**
     * mImageTemp receives the camera output. mImageSave receives the cropped image that is
     * attached to the reply.
     */
    private File mImageTemp, mImageSave;

    /**
     * When there is saved state, reuses the saved file paths and reply URL, reattaches the cropped
     * image if its file exists, and reopens the editor in its saved mode. With no saved state,
     * picks fresh random file names under the external temp path.
     */
    private void restoreStatus(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImageTemp = new File(savedInstanceState.getString("imageTemp"));
            mImageSave = new File(savedInstanceState.getString("imageSave"));
            mReplyUrl = savedInstanceState.getString("replyUrl");
            // A path alone does not mean an image was chosen; only a file the crop actually wrote
            // gets reattached.
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }

            boolean on = savedInstanceState.getBoolean("showingReplyView");
            if (on) {
                mReplyView.show();
                mMask.setVisibility(View.VISIBLE);

                // 1: minimized, 2: image selector, 3: audio recorder, otherwise comment editing
                final int status = savedInstanceState.getInt("replyViewStatus", 4);
                switch (status) {
                    case 1:
                        mReplyView.minimize();
                        break;
                    case 2:
                        mReplyView.showImageSelector();
                        break;
                    case 3:
                        mReplyView.showAudioRecorder();
                        break;
                    default:
                        mReplyView.showComment();
                        break;
                }
            }
        } else {
            mImageTemp = new File(
                    PublishUtils.getExternalTempPath(this) ,
                    PublishUtils.getRandomFileName());
            mImageSave = new File(
                    PublishUtils.getExternalTempPath(this) ,
                    PublishUtils.getRandomFileName());
        }
    }

    /**
     * Each fragment learns which list to load from its "params_url" argument. The approval
     * fragment gets no ReplyEditorAction, so it cannot open the editor through this activity.
     */
    private void initFragments() {
        MessageCenterFragment replyMeFragment = new MessageCenterFragment();
        Bundle replyMeBundle = new Bundle();
        replyMeBundle.putString("params_url", CommunityContext.LocalUrl.REPLY_MSG.get());
        replyMeFragment.setArguments(replyMeBundle);
        replyMeFragment.setReplyEditorAction(this);

        MessageCenterFragment approvalFragment = new MessageCenterFragment();
        Bundle approvalBundle = new Bundle();
        approvalBundle.putString("params_url", CommunityContext.LocalUrl.LIKE_MSG.get());
        approvalFragment.setArguments(approvalBundle);

        MessageCenterFragment notificationFragment = new MessageCenterFragment();
        Bundle notificationBundle = new Bundle();
        notificationBundle.putString("params_url", CommunityContext.LocalUrl.NOTIFICATION.get());
        notificationFragment.setArguments(notificationBundle);
        notificationFragment.setReplyEditorAction(this);

        final List<Fragment> fragments = new ArrayList<Fragment>(3);
        fragments.add(replyMeFragment);
        fragments.add(approvalFragment);
        fragments.add(notificationFragment);

        final List<String> titles = new ArrayList<String>(3);
        titles.add(getResources().getString(R.string.reply_me));
        titles.add(getResources().getString(R.string.approval));
        titles.add(getResources().getString(R.string.notification));

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every fragment attached, even two pages away from
        // the current one.
        mViewPager.setOffscreenPageLimit(3);

        final android.content.Intent intent = getIntent();
        if (intent != null) {
            // "tab" is an index in 0..2. Any other value is left to the pager, which clamps it to a
            // valid page.
            mSelectedTab =
                    intent.getIntExtra("tab", 0);
        }
        // Colors the headers directly. For tab 0 the new pager is already on page 0 and reports no
        // page change, so onPageSelected would not do it.
        selectTab(mSelectedTab);
        mViewPager.setCurrentItem(mSelectedTab);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mReplyMeTab = (TextView) findViewById(R.id.reply_me_text);
        mReplyMeTip = (BadgeView) findViewById(R.id.reply_me_tip);

        mApprovalTab = (TextView) findViewById(R.id.approval_text);
        mApprovalTip = (BadgeView) findViewById(R.id.approval_tip);

        mNotificationTab = (TextView) findViewById(R.id.notification_text);
        mNotificationTip = (BadgeView) findViewById(R.id.notification_tip);

        mMask = findViewById(R.id.mask);
        mReplyView = (PublishReplyView) findViewById(R.id.reply_view);

        findViewById(R.id.reply_me).setOnClickListener(this);
        findViewById(R.id.approval).setOnClickListener(this);
        findViewById(R.id.notification).setOnClickListener(this);
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);

        mMask.setOnClickListener(this);
        mReplyView.setReplyListener(this);
        mReplyView.setImageSelectorActionListener(this);

        // Swipes and header clicks both end here: after any page change the header is recolored,
        // that page's badge is cleared and the reply editor is closed.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
                hideTip(i);
                hideReplyEditor();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Header clicks only move the pager, and onPageSelected does the rest. notifyChange runs after
     * changeTo, so it acts on the newly current fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;
            case R.id.mask:
                hideReplyEditor();
                break;
            case R.id.reply_me:
                changeTo(0);
                notifyChange();
                break;
            case R.id.approval:
                changeTo(1);
                notifyChange();
                break;
            case R.id.notification:
                changeTo(2);
                notifyChange();
            default:
                break;
        }
    }

    /**
     * Calls onPageVisibilityChange(false) on the now-current fragment and clears that page's badge
     * again. This also covers a click on the tab that is already selected, where the pager fires
     * no page change.
     */
    private void notifyChange() {
        if (getCurrentFragment() != null) {
            ((MessageCenterFragment) getCurrentFragment()).onPageVisibilityChange(false);
            hideTip(mViewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..2 leave every header color as it is.
     */
    private void selectTab(int pos) {
        switch (pos) {
            case 0:
                setOnSelected(mReplyMeTab);
                setUnselected(mApprovalTab);
                setUnselected(mNotificationTab);
                break;
            case 1:
                setUnselected(mReplyMeTab);
                setOnSelected(mApprovalTab);
                setUnselected(mNotificationTab);
                break;
            case 2:
                setUnselected(mReplyMeTab);
                setUnselected(mApprovalTab);
                setOnSelected(mNotificationTab);
                break;
            default:
                break;
        }
    }

    private void setOnSelected(TextView textView) {
        textView.setTextColor(mSelectedTabColor);
    }

    private void setUnselected(TextView textView) {
        textView.setTextColor(mNormalTabColor);
    }

    private void changeTo(int item) {
        mViewPager.setCurrentItem(item);
    }

    /**
     * Records the dismissal in MessageCenterStore and zeroes the visible badge right away. Items
     * outside 0..2 do nothing.
     */
    private void hideTip(int item) {
        switch (item) {
            case 0:
                MessageCenterStore.getInstance().hideAnswerAndReplyTip();
                mReplyMeTip.setBadgeCount(0);
                break;
            case 1:
                MessageCenterStore.getInstance().hideLikeTip();
                mApprovalTip.setBadgeCount(0);
                break;
            case 2:
                MessageCenterStore.getInstance().hideMsgTip();
                mNotificationTip.setBadgeCount(0);
                break;
            default:
                break;
        }
    }

    /**
     * The visible changes are posted to mReplyView's queue. mReplyUrl is set at once, so a doReply
     * that runs before the post still uses the new URL. Always returns true.
     */
    @Override
    public boolean showReplyEditor(String url, final String user) {
        mReplyView.post(new Runnable() {
            @Override
            public void run() {
                mReplyView.show();
                mMask.setVisibility(View.VISIBLE);
                mReplyView.showComment();
                // The hint names the user being answered, through a format string.
                mReplyView.getCommentView().setHint(
                        getString(R.string.sw_comment_reply_user_hint, user));
                Stats.doEventStatistics("message_center",
                        "message_center_reply", null);
            }
        });

        mReplyUrl = url;
        return true;
    }

    /**
     * Posts the hide only when the editor or the mask is showing. The posted step hides the
     * keyboard and calls clean() on the editor before removing the mask. Always returns true.
     */
    @Override
    public boolean hideReplyEditor() {
        if (mReplyView.isShown() || mMask.isShown()) {
            mReplyView.post(new Runnable() {
                @Override
                public void run() {
                    mReplyView.hide();
                    PublishUtils.hideSoftInputMethod(MessageCenterActivity.this, mReplyView);
                    mReplyView.clean();
                    mMask.setVisibility(View.GONE);
                }
            });
        }
        return true;
    }

    /**
     * Drops any queued update and refreshes now, clearing the current tab's badge. Once the
     * refresh responds, it schedules the next refresh 15 × 60 × 1000 = 900000 ms (15 minutes)
     * later, again clearing badges.
     */
    @Override
    public boolean messageRead() {
        mMsgHandler.removeMessages(MSG_UPDATE);
        updateMessageCenter(new ResponseListener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                tryAgain(15 * 60 * 1000, true);
            }
        }, true);
        return true;
    }

    /**
     * Returns null when the pager's adapter is not a ViewPagerAdapter, for example before
     * initFragments has set it.
     */
    public Fragment getCurrentFragment() {
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter instanceof ViewPagerAdapter
                ? ((ViewPagerAdapter) adapter).getFragment(mViewPager.getCurrentItem()) : null;
    }

    /**
     * Uploads optional image and audio, then posts the reply. The static URL fields carry upload
     * results from the upload steps into buildContent. clean() clears those URLs when the task
     * finishes, so every task uploads its own files again.
     */
    static class ReplyTask extends AsyncTask<Void, Void, JsonObject> {
        private Dialog dialog;
        private File localImagePath;
        private File localAudioPath;
        private long audioLength;
        private String content = "hello";
        private String url;
        /**
         * A value of 0 or below keeps the "reply" field out of the post.
         */
        private int replyFloor = -1;

        private WeakReference<MessageCenterActivity> ref;

        private MessageCenterActivity getActivity() {
            return ref.get();
        }

        public ReplyTask(MessageCenterActivity activity, File image, File audio, long audioLength, String content,
                         String url) {
            this.content = content;
            this.localImagePath = image;
            this.localAudioPath = audio;
            this.audioLength = audioLength;
            this.url = new YDUrl.Builder(url).build().toUrlString(true);
            // Weak, so a long upload does not hold the activity. Every callback checks the
            // reference for null before using it.
            this.ref = new WeakReference<MessageCenterActivity>(activity);
        }

        private static String sUploadedImageUrl;
        private static String sUploadedAudioUrl;
        private static File sUploadedImageFile;
        private static File sUploadedAudioFile;

        /**
         * Clears the upload URLs and local paths. onPostExecute copies the paths before calling
         * this, because its statistics call still needs them.
         */
        private void clean() {
            sUploadedAudioUrl = null;
            sUploadedImageUrl = null;
            localImagePath = null;
            localAudioPath = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final MessageCenterActivity activity = getActivity();
            if (activity != null) {
                // The dialog is created only while the activity is alive. onPostExecute dismisses
                // it, and onDestroy dismisses it if the task was cancelled.
                dialog = new WaitingDialog.Builder(activity).setMessage("正在回复...").create();
                dialog.show();
            }
        }

        /**
         * Returns true when there is no image to send, or when this same File instance (compared
         * by reference, not by path) already has a non-empty URL. Otherwise it clears the stale
         * URL, so a failed upload cannot leave an older image embedded. Example: the first reply
         * with image A finds sUploadedImageFile different from A, returns false and uploads.
         */
        private boolean isImageUploaded() {
            boolean result = true;
            if (localImagePath != null) {
                if (sUploadedImageFile != localImagePath || TextUtils.isEmpty(sUploadedImageUrl)) {
                    result = false;
                }
            }

            if (!result) {
                sUploadedImageUrl = null;
            }

            return result;
        }

        /**
         * Same rule as isImageUploaded, applied to the audio file and its URL.
         */
        private boolean isAudioUploaded() {
            boolean result = true;
            if (localAudioPath != null) {
                if (sUploadedAudioFile != localAudioPath || TextUtils.isEmpty(sUploadedAudioUrl)) {
                    result = false;
                }
            }

            if (!result) {
                sUploadedAudioUrl = null;
            }

            return result;
        }

        /**
         * Runs image upload, then audio upload, then the content post. Any upload that returns an
         * empty URL or throws stops the task with null and posts nothing. onPostExecute shows a
         * null result as reply_fail.
         */
        @Override
        protected com.google.gson.JsonObject doInBackground(Void... params) {
            final MessageCenterActivity activity = getActivity();
            if (activity == null) {
                return null;
            }

            if (!isImageUploaded()) {
                try {
                    String uploadedimageUrl = UploadUtils.uploadImage(NetWorkManager.getInstance()
                            .getOkHttpClient(), localImagePath, null);
                    if (TextUtils.isEmpty(uploadedimageUrl)) {
                        return null;
                    }
                    sUploadedImageUrl = uploadedimageUrl;
                    sUploadedImageFile = localImagePath;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            if (!isAudioUploaded()) {
                try {
                    // uploadAudio takes the activity as an argument, which is why the task stops
                    // early once the activity has been collected.
                    String uploadAudioUrl = UploadUtils.uploadAudio(activity, NetWorkManager.getInstance()
                            .getOkHttpClient(), localAudioPath, null);
                    if (TextUtils.isEmpty(uploadAudioUrl)) {
                        return null;
                    }
                    sUploadedAudioUrl = uploadAudioUrl;
                    sUploadedAudioFile = localAudioPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            try {
                JsonObject data = null;
                HashMap<String, String> finalContent = buildContent();
                if (replyFloor > 0) {
                    finalContent.put("reply", String.valueOf(replyFloor));
                }
                String response = UploadUtils.uploadContent(NetWorkManager.getInstance().getOkHttpClient(),
                        url, finalContent, null);
                // A null response leaves data null, which produces the generic failure toast.
                if (response != null) {
                    data = new Gson().fromJson(response, JsonObject.class);
                }
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Converts newlines to <br/> and appends an image tag and an audio tag, each preceded by
         * <br/>. Example: "hi\nyo" with image URL u and audio URL v of length 12 gives
         * hi<br/>yo<br/><img src="u"/><br/><audio src="v" data-length="12"/>.
         */
        private HashMap<String, String> buildContent() {
            StringBuilder builder = new StringBuilder();
            HashMap<String, String> result = new HashMap<String, String>();

            builder.append(content.replace("\n", "<br/>"));

            if (!TextUtils.isEmpty(sUploadedImageUrl)) {
                builder.append("<br/>").append("<img src=\"").append(sUploadedImageUrl).append("\"/>");
            }

            if (!TextUtils.isEmpty(sUploadedAudioUrl)) {
                builder.append("<br/>").append("<audio src=\"").append(sUploadedAudioUrl).append("\"")
                        .append(" data-length=\"").append(audioLength).append("\"/>");
            }

            result.put("content", builder.toString());

            return result;
        }

        /**
         * Copies the paths before clean() so the statistics call can classify the post. The dialog
         * is dismissed even when the activity is gone.
         */
        @Override
        protected void onPostExecute(JsonObject data) {
            final File imagePath = localImagePath;
            final File audioPath = localAudioPath;
            clean();
            if (dialog != null) {
                dialog.dismiss();
            }

            final MessageCenterActivity activity = getActivity();
            if (activity != null) {
                if (data != null) {
                    int error = -1;
                    boolean isCommunity = false;

                    // Handles two response shapes. An "error" field marks a community response,
                    // whose codes 2 to 7 map to specific messages. A "code" field uses only the
                    // server's "msg". With neither field, error stays -1 and the reply counts as
                    // failed.
                    if (data.has("error")) {
                        error = JsonUtils.optInt(data, "error", -1);
                        isCommunity = true;
                    } else if (data.has("code")) {
                        error = JsonUtils.optInt(data, "code", -1);
                    }

                    // Only code 0 counts as success: it logs the submit, closes the editor and
                    // shows reply_success.
                    if (error == 0) {
                        Stats.doSwEventStatistics("message_center_submit",
                                CommunityLogUtil.getPostStyle(imagePath, audioPath, content), null,
                                null, null, null, null, 0L, null, null, null, null);
                        activity.hideReplyEditor();
                        DictToast.show(activity, R.string.reply_success);
                    } else {
                        String msg = null;
                        if (isCommunity) {
                            switch (error) {
                                // Code 1 leaves msg null, so the server's "msg" or reply_fail is
                                // shown.
                                case 1:
                                    break;
                                case 2:
                                    msg = activity.getString(R.string.comm_reply_frequent);
                                    break;
                                case 3:
                                    msg = activity.getString(R.string.comm_duplicate);
                                    break;
                                case 4:
                                    msg = activity.getString(R.string.comm_forbidden);
                                    break;
                                case 5:
                                    msg = activity.getString(R.string.comm_post_frequent);
                                    break;
                                case 6:
                                    msg = activity.getString(R.string.post_has_been_deleted);
                                    break;
                                case 7:
                                    msg = activity.getString(R.string.reply_has_been_deleted);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The toast text comes from the switch when set, otherwise from the
                        // response's "msg" field, falling back to reply_fail when it is absent.
                        if (msg == null) {
                            msg = JsonUtils.optString(data, "msg",
                                    activity.getString(R.string.reply_fail));
                        }
                        DictToast.show(activity, msg);
                    }
                } else {
                    DictToast.show(activity, R.string.reply_fail);
                }
                // Clearing the guard lets doReply start a new task.
                activity.mReplyTask = null;
            }
        }

        /**
         * After a cancel, AsyncTask skips onPostExecute, so this is where the guard gets cleared.
         */
        @Override
        protected void onCancelled() {
            MessageCenterActivity activity = getActivity();
            if (activity != null) {
                activity.mReplyTask = null;
            }
            super.onCancelled();
        }
    }

    /**
     * Ignored while a reply is in flight, so repeated taps do not post twice. The task captures
     * the image, audio, comment and URL as they are at tap time.
     */
    @Override
    public void doReply() {
        if (isReplyTaskRunning()) {
            return;
        }

        if (!mReplyView.hasContent(true)) {
            SingleToast.show(this, R.string.reply_cannot_be_null);
        } else {
            mReplyTask = new ReplyTask(this, mReplyView.getImage(), mReplyView.getAudio(), mReplyView.getAudioLength(),
                    mReplyView.getComment(), mReplyUrl);
            mReplyTask.execute();
        }
    }

    @Override
    public void onDisplayStatusChanged(int showing) {
    }

    private boolean isReplyTaskRunning() {
        return mReplyTask != null;
    }

    /**
     * Optionally clears the current tab's badge first, then sets each badge from the store's
     * counts or to 0 when that tip is hidden. The reply-me badge shows answers plus replies, so 2
     * answers and 3 replies show 5.
     */
    private void updateCountUI(boolean hideTips) {
        MessageTag.Type mTag = MessageCenterStore.getInstance().getMessageTag().getType();

        if (hideTips) {
            int curItem = mViewPager.getCurrentItem();
            hideTip(curItem);
        }
        if (mTag.isShowAnswerAndReplyTip()) {
            mReplyMeTip.setBadgeCount(mTag.getAnswer() + mTag.getReply());
        } else {
            mReplyMeTip.setBadgeCount(0);
        }
        if (mTag.isShowLikeTip()) {
            mApprovalTip.setBadgeCount(mTag.getLike());
        } else {
            mApprovalTip.setBadgeCount(0);
        }
        if (mTag.isShowMsgTip()) {
            mNotificationTip.setBadgeCount(mTag.getMsg());
        } else {
            mNotificationTip.setBadgeCount(0);
        }
    }

    /**
     * Queues a refresh instead of running it inline. Unregistering before registering avoids
     * EventBus's exception for a subscriber that is already registered.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sendMsgToUpdate();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    private void sendMsgToUpdate() {
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE;
        // false: a refresh on resume keeps the badges as they are.
        msg.obj = false;
        mMsgHandler.sendMessage(msg);
    }

    /**
     * A push refreshes now without clearing badges, then schedules another refresh 60 × 1000 =
     * 60000 ms later.
     */
    @Subscribe
    public void onEvent(PushMessageCenterEvent event) {
        mMsgHandler.removeMessages(MSG_UPDATE);
        updateMessageCenter(new ResponseListener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                tryAgain(60 * 1000, false);
            }
        }, false);
    }

    /**
     * Removes any queued update first, so at most one MSG_UPDATE is pending. obj carries hideTips
     * through to updateMessageCenter.
     */
    private void tryAgain(int deylay, boolean hideTips) {
        mMsgHandler.removeMessages(MSG_UPDATE);
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE;
        msg.obj = hideTips;
        mMsgHandler.sendMessageDelayed(msg, deylay);
    }

    /**
     * Starts only when no refresh is running and the user is logged in. Otherwise nothing happens
     * and the listener is never called, so no retry gets scheduled either.
     */
    private void updateMessageCenter(final ResponseListener<Boolean> responseListener, final boolean hideTips) {
        if (mMessageCenterTask == null && User.getInstance().isLogin()) {
            mMessageCenterTask = new UserTask() {

                @Override
                public Object doInBackground(Object[] params) {
                    return BackgroundEvent.updateMessageCenterTag();
                }

                @Override
                public void onPostExecute(Object result) {
                    // Cleared first, so a refresh triggered from the listener below is not
                    // skipped.
                    mMessageCenterTask = null;
                    // Hides the fragment and item tips in the store before the badges are redrawn.
                    MessageCenterStore.getInstance().hideFragmentTip();
                    MessageCenterStore.getInstance().hideItemTip();

                    updateCountUI(hideTips);

                    if (responseListener != null) {
                        // Passes on the Boolean returned by
                        // BackgroundEvent.updateMessageCenterTag.
                        responseListener.onResponse((Boolean) result);
                    }
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    mMessageCenterTask = null;
                }

            };
            mMessageCenterTask.execute();
        }
    }

    /**
     * Pushes that arrive while paused are ignored; onResume queues a refresh anyway.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels both tasks without interrupting them. The reply dialog is dismissed here because a
     * cancelled ReplyTask skips onPostExecute. Queued updates are removed so none runs after
     * destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMessageCenterTask != null) {
            mMessageCenterTask.cancel(false);
        }

        if (mReplyTask != null) {
            mReplyTask.cancel(false);
            if (mReplyTask.dialog != null) {
                mReplyTask.dialog.dismiss();
            }
        }

        mMsgHandler.removeMessages(MSG_UPDATE);
    }

    /**
     * The camera writes into mImageTemp. onActivityResult then crops it into mImageSave.
     */
    @Override
    public void onPhotoTake() {
        PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp),
                REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);
    }

    /**
     * Moves to a fresh random save path, so the next crop does not write into the file just
     * detached, and removes the image from the editor.
     */
    @Override
    public void onImageCancel() {
        mImageSave = new File(
                PublishUtils.getExternalTempPath(this) ,
                PublishUtils.getRandomFileName());
        mReplyView.setImage(null);
    }

    /**
     * Acts only on RESULT_OK. Camera output goes to crop, a gallery pick goes to crop, and a
     * finished crop is attached to the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMARA:
                    // The crop writes its output under the external temp path, so it is skipped
                    // with an error toast when external storage is not writable.
                    if (PublishUtils.isExternalStorageWriteable()) {
                        PublishUtils.cropImage(this, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(),
                                REQUEST_CROP);
                    } else {
                        Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_GALLERY:
                    // A gallery result with no data URI is ignored.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    mReplyView.setImage(mImageSave);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keys match those read in restoreStatus. The display status uses the numbering explained
     * there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());
        outState.putBoolean("showingReplyView", mReplyView.isShown());
        outState.putInt("replyViewStatus", mReplyView.getDisplayStatus());
        outState.putString("replyUrl", mReplyUrl);
    }

    /**
     * Serves a fixed fragment list. getFragment reads the list directly, while getItem is what the
     * FragmentPagerAdapter calls when it needs a page.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;
        private List<String> mTitles;

        ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);

            mFragmentList = fragments;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        public Fragment getFragment(int index) {
            return mFragmentList.get(index);
        }
    }

    /**
     * Stops audio playback through MusicManager once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MusicManager.stop(this);
    }
}
