/*
 * Shows one user's profile page: a collapsing header with the user's info, plus an option list
 * used as the header of a timeline fragment. The page resolves which user to show from saved state
 * or intent extras, and falls back to the logged-in user. It then starts two background requests:
 * one for the column list, which decides whether the column entry is visible, and one for the
 * profile, whose result comes back through a weakly held callback. mUser feeds both bindings, the
 * follow toggle and the screens opened from the option list. For the logged-in user it is seeded
 * from the cached profile and refreshed on every resume. Follow and unfollow run as Rx calls on
 * the io scheduler, and their results are delivered on the main thread.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.community.activity.PersonalInfoActivity;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictDataBindingActivity;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.ActivityPersonalCenterBinding;
import com.youdao.dict.databinding.PersonalCenterOptionListBinding;
import com.youdao.dict.fragment.TimelineFragment;
import com.youdao.dict.model.Items;
import com.youdao.dict.model.PersonalCenterUser;
import com.youdao.dict.model.UserProfile;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.UserTabTask;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.dict.widget.PersonalCenterHeaderView;
import com.youdao.mdict.models.InfolineStyle;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.MyQandaActivity;
import com.youdao.qanda.utils.QandaUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the option list and as the action listener for the info header;
 * the header listener is attached in onResume and cleared in onPause.
 */
public class PersonalCenterActivity extends DictDataBindingActivity<ActivityPersonalCenterBinding> implements View.OnClickListener, PersonalCenterHeaderView.ActionListener {

    /**
     * Used both as the intent extra key and as the saved-state key, so onReadIntent reads the id
     * the same way in both cases.
     */
    public static final String PARAMS_USERID = "_userid";
    private String mUserId;
    /**
     * Stays null until loaded when viewing another user. It is restored from saved state, and
     * onInit skips the profile request when it is already set.
     */
    private PersonalCenterUser mUser;
    private PersonalCenterOptionListBinding mOptionListBindings;
    /**
     * Either "my" or "ta", passed as the source value to the statistics calls. It is fixed once in
     * onReadIntent and does not follow later login changes.
     */
    private String mStatType;

    private ArrayList<InfolineStyle> mColumns;
    /**
     * Non-null while a profile request is running, which stops fetchUserTab from starting a second
     * one. Every callback path sets it back to null so that a retry can run.
     */
    private UserTask mFetchUserTabTask;
    /**
     * Holds the column-list request created by fetchColumnInfo.
     */
    private UserTask mFetchFocusUserTask;
    TimelineFragment timelineFragment;

    /**
     * Static and holding only a WeakReference, so a pending request does not keep a closed
     * activity alive. If the activity is gone, the result is dropped.
     */
    private static class UserTabCallback implements UserTabTask.ResultCallback {

        private WeakReference<PersonalCenterActivity> mRef;

        public UserTabCallback(PersonalCenterActivity activity) {
            this.mRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(PersonalCenterUser user) {
            PersonalCenterActivity activity = mRef.get();
            if (activity != null) {
                activity.updateUser(user);
                // The timeline is made visible again because onLoadFailed left it INVISIBLE;
                // clearing the task lets a later reload start a new request.
                activity.mBinding.timelineContainer.setVisibility(View.VISIBLE);
                activity.mFetchUserTabTask = null;
                activity.hideLoadingView();
            }
        }

        @Override
        public void onFail(String msg, Exception e) {
            PersonalCenterActivity activity = mRef.get();
            if (activity != null) {
                // Replaces the loading view with the no-network widget, then shows the server's
                // message if there is one, or a generic retry text otherwise.
                activity.onLoadFailed();

                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.no_network_and_try_later, Toast.LENGTH_SHORT).show();
                }

                activity.mFetchUserTabTask = null;
            }
        }

        @Override
        public void onCancel() {
            PersonalCenterActivity activity = mRef.get();
            if (activity != null) {
                // Cancellation gets the same error view and reload button as a failure, but no
                // toast.
                activity.onLoadFailed();
                activity.mFetchUserTabTask = null;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void onInitControls() {
        super.onInitControls();

        // Inflated with no parent because onInit hands this view to the timeline fragment as its
        // list header; it must exist before onInit and before any click reaches onClick.
        mOptionListBindings = DataBindingUtil.inflate(
                getLayoutInflater(), R.layout.personal_center_option_list, null, false);
        mOptionListBindings.setOnClickListener(this);

        //--------------------手动修正图层位置--------------------

        ViewGroup.LayoutParams lp = mBinding.toolbarTitle.getLayoutParams();
        // The cast assumes the toolbar title sits in a parent that gives it margin layout params.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;

        final int userTitleLeft = mBinding.userInfo.getTitleMarginLeft();
        final int activityTitleLeft = mlp.leftMargin;
        // Offset between the toolbar title's left margin and the header title's left margin. For
        // example, margins of 72 and 16 give 56, and both titles move by this amount as the bar
        // collapses.
        final int titleGap = activityTitleLeft - userTitleLeft;
        mBinding.userInfo.setTitleTranslationX(titleGap);

        final int toolbarHeight = mBinding.toolbar.getLayoutParams().height;
        // Half the toolbar height becomes the top padding that the header animates toward.
        final int followPaddingTop = toolbarHeight / 2;
        mBinding.userInfo.setAnimationPaddingTop(followPaddingTop);

        // The header gets its own listener for the collapse offset; the listener below only moves
        // and fades the toolbar title.
        mBinding.appbar.addOnOffsetChangedListener(mBinding.userInfo.getOnOffsetChangedListener());

        mBinding.appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            private int lastOffset;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Repeated callbacks with the same offset are skipped.
                if (lastOffset != verticalOffset) {
                    lastOffset = verticalOffset;

                    // Fraction of the bar that has collapsed. An offset of -150 with a total
                    // scroll range of 300 gives 0.5, and the value is capped at 1.
                    float rate = ((float) Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
                    if (rate > 1) {
                        rate = 1;
                    }

                    mBinding.toolbarTitle.setTranslationX(rate * titleGap);

                    // Alpha fades twice as fast as the collapse: a rate of 0.25 gives 0.5, and any
                    // rate of 0.5 or more gives 0.
                    float alpha = 1.0f - rate * 2;
                    if (alpha < 0) {
                        alpha = 0.0f;
                    }

                    mBinding.toolbarTitle.setAlpha(alpha);
                }

            }
        });

        mBinding.notNetworkLayout.setCallback(new NoNetworkWidget.OnNoNetworkWidgetCallback() {
            @Override
            public void onReloadBtnClick() {
                // The reload button in the no-network widget retries only the profile request.
                // That request also refreshes the feed if a feed refresh failed earlier.
                fetchUserTab();
            }
        });
    }

    @Override
    protected void onInit() {
        //加载专栏信息
        fetchColumnInfo();

        boolean isLocalUser = isLocalUser();
        // The profile is fetched only when nothing was restored. For the logged-in user, the
        // cached profile is shown right away and replaced when the request succeeds.
        if (mUser == null) {
            //本人且没有userData，则设置本地缓存数据
            if (isLocalUser) {
                UserProfile profile = User.getInstance().getUserProfile();
                mUser = new PersonalCenterUser();
                mUser.setNickname(profile.nickname);
                mUser.setAvatar(profile.avatarUrl);
                mUser.setUserid(mUserId);
                mUser.setIntro(profile.introduction);
                updateUser(mUser);
            }

            fetchUserTab();
        }

        if (!isLocalUser) {
            //非本人，不显示评论
            mOptionListBindings.comment.setVisibility(View.GONE);
            mOptionListBindings.commentLine.setVisibility(View.GONE);
        }

        // A new fragment is created on each onInit, and replace swaps out whatever the container
        // held before.
        timelineFragment = TimelineFragment.newInstance(mUserId, null);
        ViewGroup mOptionsList = (ViewGroup) mOptionListBindings.getRoot();
        // Full width and wrap height; setRootHeight below changes this height later.
        mOptionsList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        timelineFragment.setHeaderView(mOptionListBindings.getRoot());
        getSupportFragmentManager().beginTransaction().replace(R.id.timeline_container, timelineFragment).commit();

        timelineFragment.setOnRefreshListener(new TimelineFragment.RefreshListener() {

            @Override
            public void onRefreshStart(boolean pulldown) {

                // Only pull-down refreshes change the header; a refresh triggered by loading more
                // leaves it alone.
                if (pulldown) {
                    hideLoadingView();
                    mOptionListBindings.feedStatus.setVisibility(View.GONE);
                }

            }

            @Override
            public void onRefreshFinished(boolean pulldown, boolean success, boolean feedNotEmpty) {

                if (pulldown) {
                    if (feedNotEmpty) {
                        mOptionListBindings.feedLabel.setVisibility(View.VISIBLE);
                        mOptionListBindings.feedStatus.setVisibility(View.GONE);

                        // The header goes back to wrap-content when the feed has items or is
                        // empty. Only a failed refresh stretches it to MATCH_PARENT, with the
                        // failure text shown.
                        setRootHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (success) {
                            mOptionListBindings.feedLabel.setVisibility(View.GONE);
                            mOptionListBindings.feedStatus.setText(R.string.feed_no_data);
                            mOptionListBindings.feedStatus.setVisibility(View.VISIBLE);

                            setRootHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            // Marks the feed for refresh during the next fetchUserTab. Tapping the
                            // failure text also retries the timeline directly.
                            mNeedRefreshFeed = true;
                            mOptionListBindings.feedLabel.setVisibility(View.GONE);
                            mOptionListBindings.feedStatus.setText(R.string.feed_failed);
                            mOptionListBindings.feedStatus.setVisibility(View.VISIBLE);

                            mOptionListBindings.feedStatus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (timelineFragment != null){
                                        timelineFragment.onRefresh();
                                    }
                                }
                            });

                            setRootHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }
                }

            }

            private void setRootHeight(int atParam) {
                // Does nothing if the header has no layout params; onInit sets them before the
                // fragment is attached.
                ViewGroup.LayoutParams rootParams = mOptionListBindings.getRoot().getLayoutParams();
                if (rootParams != null) {
                    rootParams.height = atParam;
                    mOptionListBindings.getRoot().setLayoutParams(rootParams);
                }
            }

        });

    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        super.onReadIntent(savedInstanceState);

        Bundle args = null;
        // Saved state wins over intent extras, so a recreated activity keeps its id and loaded
        // profile; the "mUser" entry is only ever written by onSaveInstanceState.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getIntent().getExtras();
        }

        if (args != null) {
            mUserId = args.getString(PARAMS_USERID);
            mUser = (PersonalCenterUser) args.getSerializable("mUser");
        }

        // With no id in the extras or saved state, the page shows the logged-in user.
        if (mUserId == null) {
            mUserId = User.getInstance().getUserid();
        }

        mStatType = isLocalUser() ? "my" : "ta";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAMS_USERID, mUserId);
        // mUser may be null here; the restore path then leaves it null and onInit fetches it
        // again.
        outState.putSerializable("mUser", mUser);
    }

    @Override
    public void onClick(View v) {

        // Clicks that arrive before the option list is inflated are ignored.
        if (mOptionListBindings == null) {
            return;
        }

        // Matches by view identity against the option list's children; the contribution entry only
        // records a statistic.
        if (mOptionListBindings.publish == v) {
            gotoPublish();
        } else if (mOptionListBindings.wenda == v) {
            gotoWenda();
        } else if (mOptionListBindings.contribution == v) {
            gotoContribution();
        } else if (mOptionListBindings.comment == v) {
            gotoComment();
        } else if (mOptionListBindings.myPost == v) {
            gotoQuanzi();
        }

    }

    private void fetchUserTab() {
        // If a request is already running, the call is ignored, so repeated reload taps do not
        // stack requests.
        if (mFetchUserTabTask == null) {

            showLoadingView();
            mBinding.notNetworkLayout.hide();

            // Piggybacks a feed refresh on the retry only after a failed pull-down refresh. The
            // flag is cleared only when the fragment exists to take the refresh.
            if (mNeedRefreshFeed){
                if (timelineFragment != null){
                    mNeedRefreshFeed = false;
                    timelineFragment.onRefresh();
                }
            }

            UserTabTask task = new UserTabTask(mUserId, new UserTabCallback(this));
            mFetchUserTabTask = task.execute();
        }
    }

    /**
     * Set when a pull-down refresh fails, and cleared when fetchUserTab triggers the feed refresh.
     */
    private boolean mNeedRefreshFeed;

    private void onLoadFailed() {
        hideLoadingView();

        // Hides the timeline and shows the no-network widget, whose reload button calls
        // fetchUserTab.
        mBinding.timelineContainer.setVisibility(View.INVISIBLE);
        mBinding.notNetworkLayout.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header reports clicks only while the activity is resumed.
        mBinding.setInfoActionListener(this);

        // Copies name, avatar and intro from the cached profile on every resume, so changes made
        // in PersonalInfoActivity appear when the user comes back.
        if (isLocalUser()) {
            UserProfile profile = User.getInstance().getUserProfile();
            mUser.setNickname(profile.nickname);
            mUser.setAvatar(profile.avatarUrl);
            mUser.setIntro(profile.introduction);
            updateUser(mUser);
        }

    }

    private boolean isLocalUser() {
        // Counts as the local user only when logged in and the page's id matches the logged-in id.
        return User.getInstance().isLogin() && TextUtils.equals(mUserId, User.getInstance().getUserid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBinding.setInfoActionListener(null);
    }

    @Override
    public void onFollowClick(final View v, final boolean doFollow) {

        // Stops here when checkLogin reports no logged-in user.
        if (!QandaUtil.checkLogin(this)) {
            return;
        }

        // The button stays disabled until onError or onNext runs, so one tap sends one request;
        // onCompleted does not re-enable it.
        v.setClickable(false);

        Subscriber<SubResult> result = new Subscriber<SubResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                setFollowResult(doFollow, false);
                v.setClickable(true);
            }

            @Override
            public void onNext(SubResult subResult) {
                // A null result or a result that is not OK is reported the same way as a failed
                // request.
                if (subResult != null && subResult.isOk()) {
                    setFollowResult(doFollow, true);
                } else {
                    setFollowResult(doFollow, false);
                }

                v.setClickable(true);
            }
        };
        if (doFollow) {
            QandaRepository.getInstance().followSomeBody(mUserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result);
        } else {
            QandaRepository.getInstance().unfollowSomeBody(mUserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result);
        }
    }

    /**
     * Only a successful call changes mUser's follow flag and the header; a failure just shows the
     * matching toast.
     */
    private void setFollowResult(boolean isFollow, boolean success) {
        if (isFollow) {
            if (success) {
                SingleToast.show(this, R.string.follow_success, Toast.LENGTH_SHORT);
                mUser.setFo(true);
                mBinding.userInfo.setFollowing(true);
            } else {
                SingleToast.show(this, R.string.follow_fail, Toast.LENGTH_SHORT);
            }
        } else {
            if (success) {
                SingleToast.show(this, R.string.cancel_follow_success, Toast.LENGTH_SHORT);
                mUser.setFo(false);
                mBinding.userInfo.setFollowing(false);
            } else {
                SingleToast.show(this, R.string.cancel_follow_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onEditClick() {
        if (QandaUtil.checkLogin(this)) {
            Intent intent = new Intent(this, PersonalInfoActivity.class);
            startActivity(intent);
            // The edit screen and its statistic both require a logged-in user.
            Stats.doActionStatistics("edit_click", null);
        }
    }

    @Override
    public void onIconClick() {
        Stats.doActionStatistics("port_click", mStatType);
    }

    @Override
    public void onFollowingClick() {
        // Gender is passed as an empty string until the profile has loaded.
        UserFollowActivity.startActivity(this, mUserId, true, mUser != null ? mUser.getGender() : "");
        Stats.doActionStatistics("follow_click", mStatType);
    }

    @Override
    public void onFollowerClick() {
        UserFollowActivity.startActivity(this, mUserId, false, mUser != null ? mUser.getGender() : "");
        Stats.doActionStatistics("fan_click", mStatType);
    }

    private void gotoPublish() {
        // Does nothing until the column list has loaded. setupColumnView also leaves mColumns null
        // when the response had no info.
        if (mColumns != null) {
            String beginFrom;
            if (isLocalUser()) {
                beginFrom = "my_uc";
            } else {
                beginFrom = "ta_uc";
            }
            // The third and fourth arguments get the same value, "my_uc" or "ta_uc", depending on
            // whether this is the local user's page.
            ColumnActivity.open(this, mUserId, mColumns, isLocalUser() ? "my_uc" : "ta_uc", beginFrom);

            Stats.doActionStatistics("column_click", mStatType);
            // Records the same click a second time through the builder form, with "from" set to
            // mStatType.
            Stats.doStatistics(new Stats.Builder()
                    .put("action", "column_click")
                    .put("from", mStatType).build());
        }
    }

    private void gotoWenda() {
        MyQandaActivity.nav2(this, mUserId);
        Stats.doActionStatistics("wenda_click", mStatType);
    }

    private void gotoContribution() {
        // Records the click but opens no screen.
        Stats.doActionStatistics("contribution_click", mStatType);
    }

    private void gotoComment() {
        // Comments and posts both open TimelineActivity; only the path argument differs.
        TimelineActivity.startActivity(this, mUserId, mUser != null ? mUser.getGender() : "", "/comment");
        Stats.doActionStatistics("comment_click", mStatType);
    }

    private void gotoQuanzi() {
        TimelineActivity.startActivity(this, mUserId, mUser != null ? mUser.getGender() : "", "/post");
        Stats.doActionStatistics("quanzi_click", mStatType);
    }

    /**
     * Called from the profile callback, from onResume and from onInit. It rebinds both the option
     * list and the header so they show the same user.
     */
    public void updateUser(PersonalCenterUser user) {
        this.mUser = user;
        mOptionListBindings.setUser(user);
        mBinding.userInfo.setUser(user);
    }

    public static void startActivity(@NonNull Context context, @NonNull String userId) {

        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra(PARAMS_USERID, userId);

        // Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android
        // requires that flag to start an activity from such a context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is created lazily on the first touch. Every listener method returns false
        // and the event still goes to super, so touches are only observed, never consumed.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                        float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    try {
                        float y1 = e1.getY();
                        float y2 = e2.getY();
                        // Counts an upward fling of more than 100 pixels. A fling from y=600 to
                        // y=450 gives 150 and is recorded, while a fling from 600 to 550 is not.
                        if (y1 - y2 > 100) {
                            Stats.doEventStatistics("index", "fed_slide", mStatType);
                        }
                    } catch (NullPointerException excep) {
                        excep.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }
            });
        }

        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 请求网络获取信息
     */
    private void fetchColumnInfo() {

        if (mFetchFocusUserTask != null && mFetchFocusUserTask.isCancelled()) {
            mFetchFocusUserTask.cancel(true);
        }

        // The URL and the network task are built when the anonymous task is created, using the
        // current mUserId as the creator parameter.
        mFetchFocusUserTask = new UserTask() {

            YDUrl ydUrl = new YDUrl.Builder(DictSetting.COLUMN_COLUMN_LIST_URL)
                    .addEncodedParam("creator", mUserId)
                    .build();

            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(ydUrl.toUrlString(true));

            @Override
            public Object doInBackground(Object[] params) {

                String result = null;
                try {
                    // Runs the GET synchronously on the background thread; any throwable leaves
                    // the result null.
                    result = task.execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // A null result leaves the column entry unchanged. A parse error is swallowed,
                // also leaving mColumns and the entry as they were.
                if (result != null) {
                    try {
                        Items.ColumnInfoResult columnInfoResult = new Gson().fromJson(((String) result), Items.ColumnInfoResult.class);
                        setupColumnView(columnInfoResult.data);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onCancelled() {
                // Cancelling the background task also cancels the network request inside it.
                if (task != null) {
                    task.cancel();
                }

                super.onCancelled();
            }
        };

        mFetchFocusUserTask.execute();
    }

    /**
     * 根据接口返回的信息，显示或隐藏专栏入口
     */
    private void setupColumnView(Items.ColumnInfo info) {

        // The column container is shown only when the response carried a non-empty style list, and
        // hidden otherwise.
        mColumns = info != null ? info.getStyles() : null;

        if (info != null && mColumns != null && mColumns.size() > 0) {
            mOptionListBindings.columnContainer.setVisibility(View.VISIBLE);
        } else {
            mOptionListBindings.columnContainer.setVisibility(View.GONE);
        }
    }

}
