/*
 * Shows a user's question-and-answer timeline. The user id and gender arrive as intent extras,
 * usually through the static startActivity helper, or come from saved state after recreation.
 * onInit builds the title from those values and hosts a MyAnswerFragment given the user id, and
 * setTitle lets only that computed title through.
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
import com.youdao.dict.model.Gender;
import com.youdao.qanda.ui.fragment.MyAnswerFragment;

public class QandaTimelineActivity extends DictToolBarActivity{
    public static final String PARAMS_USERID = "_userid";
    public static final String PARAMS_GENDER = "_gender";
    private String mTitlePrefix = "";
    private String mUserId;
    private String mGender;
    private String mTitle;

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        super.onReadIntent(savedInstanceState);
        // Saved state wins over the intent extras; onSaveInstanceState writes both values back
        // under the same keys, so a recreated activity shows the same user.
        Bundle params = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        if (params != null) {
            mUserId = params.getString(PARAMS_USERID);
            mGender = params.getString(PARAMS_GENDER);
        }
    }

    @Override
    protected void onInit() {

        // The prefix is the "my" string when the logged-in user is the one being shown; otherwise
        // it comes from the gender parsed from mGender, which the caller may leave null.
        if(User.getInstance().isLogin() && TextUtils.equals(User.getInstance().getUserid(), mUserId)){
            mTitlePrefix = getString(R.string.my);
        }else{
            mTitlePrefix = Gender.parse(mGender).getAdjectivalPossessivePronoun();
        }
        mTitle = mTitlePrefix + getString(R.string.wenda);
        setTitle(mTitle);

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when the container is empty, which avoids a duplicate.
        Fragment f1 = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f1 == null) {
            Bundle bd = new Bundle();
            bd.putString("userId", mUserId);
            f1 = new MyAnswerFragment();
            f1.setArguments(bd);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f1).commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qana_timeline;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Any title other than mTitle is ignored, so titles set from elsewhere cannot replace the
        // one built in onInit; before onInit mTitle is null, and only a null title would pass.
        if(TextUtils.equals(mTitle, title)){
            super.setTitle(title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAMS_USERID, mUserId);
        outState.putString(PARAMS_GENDER, mGender);
    }

    public static void startActivity(@NonNull Context context, @NonNull String userId, @Nullable String gender) {
        Intent intent = new Intent(context, QandaTimelineActivity.class);
        intent.putExtra(PARAMS_USERID, userId);
        intent.putExtra(PARAMS_GENDER, gender);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as a service or the application.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
