package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.common.ResponseListener;
import com.youdao.community.activity.PersonalInfoActivity;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.task.NicknameAvatarTask;
import com.youdao.community.task.UserProfileTask;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.FavoriteActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.MessageCenterActivity;
import com.youdao.dict.activity.MyFocusActivity;
import com.youdao.dict.activity.MyPurchasedActivity;
import com.youdao.dict.activity.NPSActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.activity.PersonalCenterActivity;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.backgroundmanager.BackgroundEvent;
import com.youdao.dict.backgroundmanager.BackgroundManager;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.MyFragmentBinding;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.MyInfoView;
import com.youdao.mdict.db.MessageCenterStore;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.mdict.models.MessageTag;
import com.youdao.mdict.push.events.PushMessageCenterEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends DictBaseFragment implements View.OnClickListener, MyInfoView.ActionListener {
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String FROM_LOCK = "from_lock";
    public static final String SHOW_GUIDE = "show_guide";

    public static final int MSG_UPDATE = 9001;
    protected static final String TAG = "MyFragment";

    /**
     * These codes must stay distinct and above 0, because checkLogin uses startActivityForResult
     * only for positive codes.
     */
    private static final int REQUEST_LOGIN_FOR_MESSAGE_CENTER = 4;
    private static final int REQUEST_LOGIN_FOR_HOMEPAGE = 5;
    private static final int REQUEST_LOGIN_FOR_VIP_CENTER = 6;
    private static final int REQUEST_LOGIN_FOR_FOCUS = 7;
    private static final int REQUEST_LOGIN_FOR_COLLECTION = 8;
    private static final int REQUEST_LOGIN_FOR_VISIT = 9;
    private static final int REQUEST_LOGIN_FOR_COURSE = 10;
    private static final int REQUEST_LOGIN_FOR_PERSONAL_INFO = 11;
    private static final int REQUEST_LOGIN_FOR_PURCHASED_COLUMN = 12;

    private MyFragmentBinding mBinding;
    private boolean mIsVisibleToUser = false;
    private boolean mResumeFromMessageCenter = false;
    private MsgHandler mMsgHandler;
    /**
     * -1 marks the status as not yet read from preferences.
     */
    private int mMessageCenterGuideStatus = -1;
    private UserTask mMessageCenterTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageCenterTask != null) {
            mMessageCenterTask.cancel(false);
            mMessageCenterTask = null;
        }
        mMsgHandler.removeMessages(MSG_UPDATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleUpgrade();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.my_fragment, container, false);

        // Reads the theme's action bar height. The TypedArray must be recycled after use.
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        int actionbarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        int statusBarSize = MainActivity.getStatusBarHeight();
        ViewGroup.LayoutParams lp = mBinding.toolbar.getLayoutParams();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBinding.myInfo.getLayoutParams();
        // The toolbar height includes the status bar. For example, with a 56 px action bar and a
        // 24 px status bar, the height is 80 on Lollipop and later, and (int) (56 + 31.2) = 87 on
        // older versions. In both cases the info view's top margin is 24 / 2 = 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lp.height = actionbarSize + statusBarSize;
            params.topMargin = statusBarSize / 2;
        } else {
            lp.height = (int) (actionbarSize + statusBarSize * 1.3);
            params.topMargin = statusBarSize / 2;
        }

        mBinding.toolbar.invalidate();
        mBinding.myInfo.invalidate();

        return mBinding.getRoot();
    }

    @Override
    protected void onReadBundle(Bundle bundle) {

    }

    @Override
    protected void onInitControls() {
        initOnClickListener();

    }

    @Override
    protected void onInit() {
        updateMessageCenter();
        mMsgHandler = new MsgHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a fetch is running, both the refresh and the tip check are skipped, because
        // onPostExecute redraws the tip when the fetch ends.
        if (mMessageCenterTask == null) {
            // Refresh after returning from the message center, or when the last update is recorded
            // as failed. A missing preference counts as success.
            if (mResumeFromMessageCenter || !PreferenceUtil.getBoolean("message_center_update_succeed", true)) {
                mResumeFromMessageCenter = false;
                mMsgHandler.sendEmptyMessage(MSG_UPDATE);
            }
            checkMessageCenterTip();
        }

        // EventBus throws if an already registered subscriber registers again, so unregister
        // first.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        // This listener is added here and removed in onPause, so each resume attaches exactly one.
        mBinding.appbar.addOnOffsetChangedListener(mBinding.myInfo.getOnOffsetChangedListener());
        mBinding.setInfoActionListener(this);

        mBinding.myInfo.checkRefresh();
    }

    private void initOnClickListener() {
        mBinding.myInfo.setOnClickListener(this);
        mBinding.vipCenter.setOnClickListener(this);
        mBinding.messageCenter.setOnClickListener(this);
        mBinding.myFocus.setOnClickListener(this);
        mBinding.myCollection.setOnClickListener(this);
        mBinding.recentVisit.setOnClickListener(this);
        mBinding.myCourse.setOnClickListener(this);
        mBinding.enlargeOfflineLibrary.setOnClickListener(this);
        mBinding.setting.setOnClickListener(this);
        mBinding.npsSurvey.setOnClickListener(this);
        mBinding.purchasedColumn.setOnClickListener(this);
    }

    @Subscribe
    public void onEvent(PushMessageCenterEvent event) {
        // Any pending delayed update is dropped because this event triggers its own fetch right
        // away.
        mMsgHandler.removeMessages(MSG_UPDATE);
        updateMessageCenter(new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (!response) {
                    // On failure, retry after 2 * 60 * 1000 = 120000 ms, which is two minutes.
                    tryAgain(2 * 60 * 1000);
                }
            }
        });
    }

    private void tryAgain(int delayed) {
        // Removing first keeps no more than one MSG_UPDATE queued.
        mMsgHandler.removeMessages(MSG_UPDATE);
        mMsgHandler.sendEmptyMessageDelayed(MSG_UPDATE, delayed);
    }

    public void onTab() {
        if (mMessageCenterTask == null) {
            updateMessageCenter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background message-center load is tied to the visible period and is unregistered on
        // every pause.
        BackgroundManager.getInstance().unRegisterBackgroundEvent("load_message_center_data");
        mBinding.appbar.removeOnOffsetChangedListener(mBinding.myInfo.getOnOffsetChangedListener());
        mBinding.setInfoActionListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_info:
                gotoHomePage("bg");
                break;
            case R.id.vip_center:
                gotoVipCenter();
                break;
            case R.id.message_center:
                gotoMessageCenter();
                break;
            case R.id.my_focus:
                gotoMyFocus();
                break;
            case R.id.my_collection:
                gotoMyCollection();
                break;
            case R.id.purchased_column:
                gotoPurchasedColumn();
                break;
            case R.id.recent_visit:
                gotoRecentVisit();
                break;
            case R.id.my_course:
                gotoMyCourse();
                break;
            case R.id.enlarge_offline_library:
                gotoOfflineLibrary();
                break;
            case R.id.setting:
                gotoSetting();
                break;
            case R.id.nps_survey:
                gotoNpsSurvey();
                break;
        }
    }

    private void gotoMyPosts() {
        CommunityContext.getInstance().startCommunity(getActivity(), "from_mine", CommunityContext.LocalUrl.MY_POSTS.get(), null);
    }

    private void gotoMyReply() {
        CommunityContext.getInstance().startCommunity(getActivity(), "from_mine", CommunityContext.LocalUrl.MY_REPLY.get(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The interrupted action resumes only on RESULT_OK. A cancelled login leaves the user on
        // this screen.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_LOGIN_FOR_HOMEPAGE:
                    gotoHomePage(null);
                    break;
                case REQUEST_LOGIN_FOR_MESSAGE_CENTER:
                    gotoMessageCenter();
                    break;
                case REQUEST_LOGIN_FOR_VIP_CENTER:
                    gotoVipCenter();
                    break;
                case REQUEST_LOGIN_FOR_FOCUS:
                    gotoMyFocus();
                    break;
                case REQUEST_LOGIN_FOR_COLLECTION:
                    gotoMyCollection();
                    break;
                case REQUEST_LOGIN_FOR_VISIT:
                    gotoRecentVisit();
                    break;
                case REQUEST_LOGIN_FOR_COURSE:
                    gotoMyCourse();
                    break;
                case REQUEST_LOGIN_FOR_PERSONAL_INFO:
                    gotoPersonalInfo();
                    break;
                case REQUEST_LOGIN_FOR_PURCHASED_COLUMN:
                    gotoPurchasedColumn();
                    break;
            }
        }

    }

    /**
     * Runs only when the user is logged in and the stored profile needs an update. If the server
     * profile has no nickname, the local nickname is sent. Errors from both tasks are ignored.
     */
    private void handleUpgrade() {
        if (User.getInstance().isLogin() && User.getInstance().getUserProfile().needUpdate()) {
            UserProfileTask task = new UserProfileTask(User.getInstance().getUserid(),
                    new UserProfileTask.Completion<UserProfile>() {
                        @Override
                        public void onSuccess(UserProfile response) {
                            if (response != null) {
                                String userName = User.getInstance().getNickname();
                                if (TextUtils.isEmpty(response.nickname)) {
                                    NicknameAvatarTask nicknameTask = new NicknameAvatarTask(
                                            userName, new NicknameAvatarTask.Completion<String>() {
                                        @Override
                                        public void onSuccess(String response) {

                                        }

                                        @Override
                                        public void onError(Exception error) {

                                        }
                                    });
                                    nicknameTask.execute();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });
            task.execute();
        }
    }

    private void checkMessageCenterTip() {
        if (mBinding != null) {
            int guideStatus = getMessageCenterGuideStatus();
            MessageTag tag = MessageCenterStore.getInstance().getMessageTag();
            // A real unread count takes priority over the guide badge. Counts above 99 show as
            // "99+".
            if (tag.getCount() > 0) {
                mBinding.messageCenterCount.setCountLimit(99);
                mBinding.messageCenterCount.setBeyondLimitSign("99+");
                mBinding.messageCenterCount.setBadgeCount(tag.getCount());
            } else if (guideStatus > 0) {
                mBinding.messageCenterCount.setCountLimit(-1);
                mBinding.messageCenterCount.setBeyondLimitSign("N");
                mBinding.messageCenterCount.setVisibility(View.VISIBLE);
                mBinding.messageCenterCount.setBadgeCount(1);
            } else {
                mBinding.messageCenterCount.setCountLimit(99);
                mBinding.messageCenterCount.setBeyondLimitSign("99+");
                mBinding.messageCenterCount.setBadgeCount(0);
            }
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                // The overflow tip shows only while this tab is hidden and either the store still
                // asks for a fragment tip or the guide status is above 1. For example, hidden with
                // no store tip and status 2 gives true, while status 1 gives false.
                activity.updateMoreTip(!(mIsVisibleToUser || (!tag.isShowFragmentTip() && guideStatus <= 1)));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Opening the tab hides the overflow tip and demotes the guide from 2 to 1, which
            // keeps the "N" badge but stops the overflow tip.
            Activity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                MessageCenterStore.getInstance().hideFragmentTip();
                ((MainActivity) activity).updateMoreTip(false);
            }
            if (getMessageCenterGuideStatus() > 1) {
                setMessageCenterGuideStatus(1);
            }
        }
    }

    /**
     * -1 means the value is not loaded yet, so preferences are read only once. A missing
     * preference counts as 2, meaning the guide has never been seen.
     */
    private int getMessageCenterGuideStatus() {
        if (mMessageCenterGuideStatus == -1) {
            mMessageCenterGuideStatus = PreferenceUtil.getInt("message_center_guide_status", 2);
        }
        return mMessageCenterGuideStatus;
    }

    /**
     * The guide status only ever moves down and is never raised here. The new value is saved to
     * preferences and the badge is redrawn. The code uses 2 as the default, 1 once the tab has
     * been seen, and 0 once the message center has been opened.
     */
    private synchronized void setMessageCenterGuideStatus(int status) {
        if (mMessageCenterGuideStatus > status) {
            mMessageCenterGuideStatus = status;
            PreferenceUtil.putInt("message_center_guide_status", mMessageCenterGuideStatus);
            checkMessageCenterTip();
        }
    }

    private void updateMessageCenter() {
        updateMessageCenter(null);
    }

    private void updateMessageCenter(final ResponseListener<Boolean> responseListener) {
        // At most one fetch runs at a time. When a fetch is already running or the user is logged
        // out, nothing starts and the listener is never called.
        if (mMessageCenterTask == null && User.getInstance().isLogin()) {
            mMessageCenterTask = new UserTask() {
                @Override
                public Object doInBackground(Object[] params) {
                    return BackgroundEvent.updateMessageCenterTag();
                }

                @Override
                public void onPostExecute(Object result) {
                    // If the tab is on screen when the fetch finishes, the fragment tip is dropped
                    // at once instead of being shown.
                    if (mIsVisibleToUser) {
                        MessageCenterStore.getInstance().hideFragmentTip();
                    }
                    checkMessageCenterTip();
                    // The field is cleared before the listener runs, so a retry scheduled from the
                    // listener can start a new fetch.
                    mMessageCenterTask = null;
                    if (responseListener != null) {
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

    private boolean checkLogin(int requestCode) {
        return checkLogin(-1, requestCode, null);
    }

    private boolean checkLogin() {
        return checkLogin(-1);
    }

    /**
     * Returns true when the user is logged in. Otherwise it returns false and opens the login
     * screen, but only while the fragment is attached. A string of -1 means no tip text. A
     * requestCode above 0 starts login for a result, so onActivityResult can resume the action
     * that was tapped.
     */
    private boolean checkLogin(@StringRes int string, int requestCode, String pos) {
        boolean login = true;
        if (!User.getInstance().isLogin()) {
            login = false;
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                if (string > 0) {
                    intent.putExtra("tip_text", getActivity().getString(string));
                }
                if (!TextUtils.isEmpty(pos)) {
                    intent.putExtra("com.youdao.dict.LOGIN_POS", pos);
                }
                if (requestCode > 0) {
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            }
        }

        return login;
    }

    private boolean gotoHomePage(String pos) {
        if (checkLogin(-1, REQUEST_LOGIN_FOR_HOMEPAGE, pos)) {
            PersonalCenterActivity.startActivity(getActivity(), User.getInstance().getUserid());
            Stats.doActionStatistics("my_homepage", "mine");
            Stats.doActionStatistics("uc_center_click", null);
            return true;
        }
        return false;
    }

    private void gotoPersonalInfo() {
        if (checkLogin(REQUEST_LOGIN_FOR_PERSONAL_INFO)) {
            Intent intent = new Intent(getActivity(),PersonalInfoActivity.class);
            startActivity(intent);
            Stats.doActionStatistics("mine_profile", "icon");
        }
    }

    private void gotoVipCenter() {
        if (checkLogin(REQUEST_LOGIN_FOR_VIP_CENTER)) {
            noImpHint();
        }
    }

    private void gotoMessageCenter() {
        // The guide is retired before the login check, so tapping this entry while logged out
        // still clears the "N" badge.
        if (getMessageCenterGuideStatus() > 0) {
            setMessageCenterGuideStatus(0);
        }
        if (checkLogin(R.string.login_before_use_message_center, REQUEST_LOGIN_FOR_MESSAGE_CENTER, null)) {
            MessageCenterStore.getInstance().hideItemTip();
            Intent intent = new Intent();
            intent.setClass(getActivity(), MessageCenterActivity.class);
            startActivity(intent);
            // onResume reads this flag to force a refresh of the unread count.
            mResumeFromMessageCenter = true;
            Stats.doActionStatistics("message_center", "mine");
        }
    }

    private void gotoMyFocus() {
        if (checkLogin(REQUEST_LOGIN_FOR_FOCUS)) {
            MyFocusActivity.startActivity(getActivity(), User.getInstance().getUserid(), null);
            Stats.doActionStatistics("my_follow_click", null);
        }
    }

    private void gotoMyCollection() {
        // This login is started without a request code, so after login the user is not brought
        // back to the collection.
        if (!User.getInstance().isLogin()) {
            DictToast.show(getActivity(), R.string.login_first);
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            FavoriteActivity.startActivity(getContext());
            Stats.doActionStatistics("favor_new_click", null);
        }
    }

    private void gotoRecentVisit() {
        if (checkLogin(REQUEST_LOGIN_FOR_VISIT)) {
            noImpHint();
        }
    }
    private void gotoMyCourse() {
        if (checkLogin(REQUEST_LOGIN_FOR_COURSE)) {
            noImpHint();
        }
    }

    private void noImpHint() {
        Toast.makeText(getActivity(), "该功能还没实现", Toast.LENGTH_SHORT).show();
    }

    private void gotoOfflineLibrary() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OfflineDictDownloadManageListActivity.class);
        startActivity(intent);
    }

    private void gotoSetting() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DictPreferenceActivity.class);
        startActivity(intent);
        Stats.doActionStatistics("set_click", null);
    }

    private void gotoNpsSurvey() {
        startActivity((new Intent(getActivity(), NPSActivity.class)));
        Stats.doActionStatistics("score_click", null);
    }

    private void gotoPurchasedColumn() {
        if (checkLogin(R.string.login_before_see_purchase_column, REQUEST_LOGIN_FOR_PURCHASED_COLUMN, null)) {
            startActivity(new Intent(getActivity(), MyPurchasedActivity.class));
            Stats.doActionStatistics("my_paid_column", null);
        }
    }

    @Override
    public void onTitleClick() {
        gotoHomePage("character");
    }

    @Override
    public void onSummaryClick() {
        gotoHomePage("character");
    }

    @Override
    public void onIconClick() {
        gotoHomePage("portray");
    }

    /**
     * A static class with a weak reference keeps queued messages from holding the fragment.
     * Messages that arrive after the fragment is collected do nothing.
     */
    private static class MsgHandler extends Handler {

        private WeakReference<MyFragment> mFragmentRef;

        public MsgHandler(MyFragment fragment) {
            super();
            mFragmentRef = new WeakReference<MyFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            MyFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        fragment.updateMessageCenter(null);
                        break;
                }
            }
        }
    }
}
