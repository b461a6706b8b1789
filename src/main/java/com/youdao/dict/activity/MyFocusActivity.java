/*
 * Shows a tabbed screen of what one user follows (columns, Q&A and other users) and titles it for
 * that user. The user id and gender are read from saved state or from the launching intent's
 * extras, written back in onSaveInstanceState, and passed to each tab fragment as arguments, so a
 * recreated screen keeps the same user. The title says "my" only when the logged-in user's id
 * equals the shown id; otherwise it uses a possessive pronoun derived from the gender. Pause and
 * resume are reported to analytics.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictBaseTabsActivity;
import com.youdao.dict.column.FollowColumnFragment;
import com.youdao.dict.common.User;
import com.youdao.dict.fragment.UserFollowFragment;
import com.youdao.dict.model.Gender;
import com.youdao.qanda.common.DictAnalytics;
import com.youdao.qanda.common.JsonObjBuilder;
import com.youdao.qanda.ui.fragment.MyConcernedFragment;

/**
 * 我的关注界面
 */
public class MyFocusActivity extends DictBaseTabsActivity {

    private String mUserId;
    private String mGender;

    public static final String PARAMS_USERID = "_userid";
    public static final String PARAMS_GENDER = "_gender";

    @Override
    protected void onReadIntent(Bundle savedInstance) {
        super.onReadIntent(savedInstance);
        // Saved state wins over intent extras, because after recreation the values come from
        // onSaveInstanceState below; if both are null the fields stay null.
        Bundle bundle = savedInstance != null ? savedInstance : getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString(PARAMS_USERID);
            mGender = bundle.getString(PARAMS_GENDER);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        initTitle();
    }

    private void initTitle() {
        String pronoun;
        // TextUtils.equals treats two nulls as equal, so a logged-in user with a null id matches a
        // null mUserId; any mismatch, or not being logged in, falls through to the gender pronoun.
        if (User.getInstance().isLogin() && TextUtils.equals(User.getInstance().getUserid(), mUserId)) {
            pronoun = getString(R.string.my);
        } else {
            pronoun = Gender.parse(mGender).getAdjectivalPossessivePronoun();
        }
        this.setTitle(pronoun + getString(R.string.following));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAMS_USERID, mUserId);
        outState.putString(PARAMS_GENDER, mGender);
    }

    @Override
    protected void initTabs() {
        // 专栏
        Bundle params = new Bundle();
        // The first two tabs receive the id under the plain key "userId", while the third uses
        // PARAMS_USERID; each key must match what its fragment reads.
        params.putString("userId", mUserId);
        // Tabs are appended in this order: columns, Q&A, then users.
        mTabs.add(new DictBaseTabsActivity.Tab(
                "FollowColumnFragment",
                getString(R.string.column),
                FollowColumnFragment.class,
                params));

        // 问答
        params = new Bundle();
        params.putString("userId", mUserId);
        mTabs.add(new DictBaseTabsActivity.Tab("MyConcernedFragment",
                getString(R.string.wenda),
                MyConcernedFragment.class,
                params));

        // 用户
        params = new Bundle();
        params.putString(PARAMS_USERID, mUserId);
        mTabs.add(new DictBaseTabsActivity.Tab("UserFollowFragment",
                getString(R.string.my_focus_user),
                UserFollowFragment.class,
                params));

    }

    @Override
    protected PagerAdapter getAdapter() {
        return new DefaultFragmentPagerAdapter(MyFocusActivity.this, getSupportFragmentManager(), mTabs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the pause event carries the extra "from" = "my_focus" tag; resume is reported
        // without it.
        DictAnalytics.onPause(this, new JsonObjBuilder().put("from", "my_focus").build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DictAnalytics.onResume(this);
    }

    public static void startActivity(Context context, String userId, String gender) {
        Intent intent = new Intent(context, MyFocusActivity.class);
        intent.putExtra(PARAMS_USERID, userId);
        intent.putExtra(PARAMS_GENDER, gender);
        // Starting an activity from a non-Activity context such as an application context needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
