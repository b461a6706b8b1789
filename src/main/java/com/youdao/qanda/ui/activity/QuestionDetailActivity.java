package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityQandaDetailBinding;
import com.youdao.qanda.ui.fragment.QuestionDetailFragment;

/**
 * Hosts QuestionDetailFragment for the question in the "questionId" extra.
 */
public class QuestionDetailActivity extends BaseActivity<ActivityQandaDetailBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qanda_detail;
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
            bundle.putString("questionId", getIntent().getStringExtra("questionId"));
            bundle.putBoolean("showMoreQuestionEntry", getIntent().getBooleanExtra("showMoreQuestionEntry", false));
            QuestionDetailFragment fragment = new QuestionDetailFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static void nav2(Activity from, String questionId, boolean showMoreQuestionEntry) {
        Intent intent = new Intent(from, QuestionDetailActivity.class);
        intent.putExtra("questionId", questionId);
        intent.putExtra("showMoreQuestionEntry", showMoreQuestionEntry);
        from.startActivity(intent);
    }
}
