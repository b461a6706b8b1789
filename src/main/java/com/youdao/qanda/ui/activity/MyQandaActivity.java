/*
 * Shows one user's question-and-answer list by passing the userId intent extra to MyQandaFragment
 * as its arguments, and picks one of two fixed titles depending on whether that user is the
 * current user. nav2 is the entry point that puts the extra under the key onCreate reads.
 */
package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityQandaBinding;
import com.youdao.qanda.ui.fragment.MyQandaFragment;

public class MyQandaActivity extends BaseActivity<ActivityQandaBinding> {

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
        // Only a fresh start adds the fragment and sets the title; on recreation the fragment
        // manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            String userId = getIntent().getStringExtra("userId");
            // If the extra is missing, the argument is stored as null and isMyself receives null
            // too.
            arguments.putString("userId", getIntent().getStringExtra("userId"));
            MyQandaFragment fragment = new MyQandaFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            if (Qanda.getInstance().isMyself(userId)) {
                setTitle("我的问答");
            } else {
                setTitle("Ta的问答");
            }
        }
    }

    public static void nav2(Activity from, String userId) {
        Intent intent = new Intent(from, MyQandaActivity.class);
        // The key "userId" must match the one read in onCreate.
        intent.putExtra("userId", userId);
        from.startActivity(intent);
    }
}
