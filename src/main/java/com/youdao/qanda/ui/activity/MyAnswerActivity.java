package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityMyQandaBinding;
import com.youdao.qanda.ui.fragment.MyAnswerFragment;

/**
 * The answers of the user in the "userId" extra (MyAnswerFragment).
 */
public class MyAnswerActivity extends BaseActivity<ActivityMyQandaBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_qanda;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("userId", userId);
            MyAnswerFragment fragment = new MyAnswerFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        setTitle(Qanda.getInstance().isMyself(userId) ? "我的回答" : "Ta的回答");
    }

    public static void nav2(Activity from, String userId) {
        Intent intent = new Intent(from, MyAnswerActivity.class);
        intent.putExtra("userId", userId);
        from.startActivity(intent);
    }
}
