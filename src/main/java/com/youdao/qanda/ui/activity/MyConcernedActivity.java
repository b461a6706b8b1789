package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityMyConcernedBinding;
import com.youdao.qanda.ui.fragment.MyConcernedFragment;

/**
 * The questions that the user in the "userId" extra follows (MyConcernedFragment, which also sets
 * the title).
 */
public class MyConcernedActivity extends BaseActivity<ActivityMyConcernedBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_concerned;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("userId", getIntent().getStringExtra("userId"));
            arguments.putString("enterFrom", getIntent().getStringExtra("enterFrom"));
            MyConcernedFragment fragment = new MyConcernedFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static void nav2(Activity from, String userId) {
        Intent intent = new Intent(from, MyConcernedActivity.class);
        intent.putExtra("userId", userId);
        from.startActivity(intent);
    }
}
