package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityAnswerDetailBinding;
import com.youdao.qanda.ui.fragment.AnswerDetailFragment;

/**
 * Hosts AnswerDetailFragment for the answer in the "answerId" extra.
 */
public class AnswerDetailActivity extends BaseActivity<ActivityAnswerDetailBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer_detail;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("answerId", getIntent().getStringExtra("answerId"));
            bundle.putBoolean("showMoreQuestionEntry", getIntent().getBooleanExtra("showMoreQuestionEntry", false));
            AnswerDetailFragment fragment = new AnswerDetailFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * showMoreQuestionEntry shows the entry to more questions, as when the page is opened from a
     * link.
     */
    public static void nav2(Activity from, String answerId, boolean showMoreQuestionEntry) {
        Intent intent = new Intent(from, AnswerDetailActivity.class);
        intent.putExtra("answerId", answerId);
        intent.putExtra("showMoreQuestionEntry", showMoreQuestionEntry);
        from.startActivity(intent);
    }
}
