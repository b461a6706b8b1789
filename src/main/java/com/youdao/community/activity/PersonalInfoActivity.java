package com.youdao.community.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.community.task.UserProfileTask;
import com.youdao.dict.common.User;
import com.youdao.dict.model.UserProfile;

/**
 * The signed-in user's profile: shown from the stored copy at once, then again as the server
 * returns it.
 */
public class PersonalInfoActivity extends AppCompatActivity {
    private LinearLayout mFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        mFields = new LinearLayout(this);
        mFields.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mFields);
        setContentView(scrollView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        showProfile(User.getInstance().getUserProfile());
        if (User.getInstance().isLogin()) {
            new UserProfileTask(User.getInstance().getUserid(), new UserProfileTask.Completion<UserProfile>() {
                @Override
                public void onSuccess(UserProfile profile) {
                    if (!isFinishing()) {
                        showProfile(profile);
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            }).execute();
        }
    }

    private void showProfile(UserProfile profile) {
        mFields.removeAllViews();
        if (profile == null) {
            return;
        }
        addField(profile.nickname);
        addField(profile.gender);
        addField(profile.school);
        addField(profile.occupation);
        addField(profile.introduction);
    }

    private void addField(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView text = new TextView(this);
        text.setText(value);
        mFields.addView(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
