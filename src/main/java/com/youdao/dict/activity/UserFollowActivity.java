/*
 * Shows either the users that a given user follows or that user's followers, based on a boolean.
 * The user id, gender and flag are read from the saved state if there is one, otherwise from the
 * launching intent. onSaveInstanceState writes them back under the same keys, so they survive
 * recreation. The list fragment is tagged and gets its arguments under those keys as well. The
 * title combines a possessive word with "following" or "follower".
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.fragment.UserFollowFragment;
import com.youdao.dict.model.Gender;

/**
 * 关注和追随的用户列表
 */

public class UserFollowActivity extends DictToolBarActivity {
    public static final String PARAMS_GENDER = "_gender";
    public static final String PARAMS_FOLLOWING = "_following";
    public static final String PARAMS_USERID = "_userid";
    /**
     * The tag lets onInitControls find a fragment that FragmentManager restored after recreation.
     */
    private final String FRAGMENT_TAG = "_container_fragment";

    private String mUserId;
    private String mGender;
    private boolean mFollowing;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_follow;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        //屏幕旋转后activity会被重成，重置由于各种原因被回收了的状态。
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString(PARAMS_USERID);
            mGender = bundle.getString(PARAMS_GENDER);
            // A missing flag defaults to true, which shows the following list.
            mFollowing = bundle.getBoolean(PARAMS_FOLLOWING, true);
        }
    }

    private void initTitle() {
        String name;
        // The title uses the "my" string only when the logged-in user's id equals mUserId, and the
        // gender pronoun otherwise.
        if (User.getInstance().isLogin() && TextUtils.equals(User.getInstance().getUserid(), mUserId)) {
            name = getString(R.string.my);
        } else {
            name = Gender.parse(mGender).getAdjectivalPossessivePronoun();
        }
        if (mFollowing) {
            setTitle(name + getString(R.string.following));
        } else {
            setTitle(name + getString(R.string.follower));
        }
    }

    @Override
    protected void onInitControls() {
        super.onInitControls();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // After recreation the restored fragment is reused, so a second one is never added on top.
        if (fragment == null) {
            fragment = new UserFollowFragment();
            Bundle args = new Bundle();
            // The arguments reuse the activity's keys, so the fragment reads PARAMS_USERID and
            // PARAMS_FOLLOWING.
            args.putString(PARAMS_USERID, mUserId);
            args.putBoolean(PARAMS_FOLLOWING, mFollowing);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Needs the fields that onReadIntent set.
        initTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read in onReadIntent, which prefers savedInstanceState over the
        // intent.
        outState.putString(PARAMS_USERID, mUserId);
        outState.putString(PARAMS_GENDER, mGender);
        outState.putBoolean(PARAMS_FOLLOWING, mFollowing);
    }

    public static void startActivity(Context context, @NonNull String userid, boolean bIsFollowing, @Nullable String gender) {
        Intent intent = new Intent(context, UserFollowActivity.class);
        intent.putExtra(PARAMS_USERID, userid);
        intent.putExtra(PARAMS_GENDER, gender);
        intent.putExtra(PARAMS_FOLLOWING, bIsFollowing);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
