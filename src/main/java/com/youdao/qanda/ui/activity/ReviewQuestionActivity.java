package com.youdao.qanda.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityReviewQuestionBinding;
import com.youdao.qanda.ui.fragment.ReviewQuestionFragment;

/**
 * The review state of an asked question (the "id" extra), with the users who may be invited to
 * answer it (ReviewQuestionFragment).
 */
public class ReviewQuestionActivity extends BaseActivity<ActivityReviewQuestionBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review_question;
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
            arguments.putString("id", getIntent().getStringExtra("id"));
            ReviewQuestionFragment fragment = new ReviewQuestionFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static void nav2(Context from, String id) {
        Intent intent = new Intent(from, ReviewQuestionActivity.class);
        intent.putExtra("id", id);
        from.startActivity(intent);
    }
}
