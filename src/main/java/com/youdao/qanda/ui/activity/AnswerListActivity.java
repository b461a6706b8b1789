/*
 * Hosts an answer's reply list: on first creation it copies the launching Intent's answerId,
 * postId and showMoreAnswerEntry extras into arguments for a fragment added to the container. The
 * static nav2 and nav2ForResult helpers build that Intent from an Activity or a Fragment. Only the
 * four-argument nav2 sets showMoreAnswerEntry. Callers can also toggle a clickable reply mask that
 * swaps visibility with the toolbar shadow.
 */
package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityAnswerReplyListBinding;
import com.youdao.qanda.ui.fragment.AnswerReplyListFragment;

public class AnswerListActivity extends BaseActivity<ActivityAnswerReplyListBinding> {

    public static final int REQUEST_CODE_FOR_COMMENT = 0x2200;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer_reply_list;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("answerId", getIntent().getStringExtra("answerId"));
            bundle.putString("postId", getIntent().getStringExtra("postId"));
            // A missing extra reads as false, which is what every launcher except the
            // four-argument nav2 produces.
            bundle.putBoolean("showMoreAnswerEntry", getIntent().getBooleanExtra("showMoreAnswerEntry", false));
            AnswerReplyListFragment fragment = new AnswerReplyListFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static void nav2(Activity from, String answerId, String postId) {
        Intent intent = new Intent(from, AnswerListActivity.class);
        intent.putExtra("answerId", answerId);
        intent.putExtra("postId", postId);
        from.startActivity(intent);
    }

    public static void nav2(Activity from, String answerId, String postId, boolean showMoreAnswerEntry) {
        Intent intent = new Intent(from, AnswerListActivity.class);
        intent.putExtra("answerId", answerId);
        intent.putExtra("postId", postId);
        intent.putExtra("showMoreAnswerEntry", showMoreAnswerEntry);
        from.startActivity(intent);
    }

    public static void nav2ForResult(Fragment from, String answerId, String postId, int requestCode) {
        Intent intent = new Intent(from.getActivity(), AnswerListActivity.class);
        intent.putExtra("answerId", answerId);
        intent.putExtra("postId", postId);
        // Starting from the Fragment routes the result to that fragment's onActivityResult instead
        // of only the host activity's.
        from.startActivityForResult(intent, requestCode);
    }

    public static void nav2ForResult(Activity from, String answerId, String postId, int requestCode) {
        Intent intent = new Intent(from, AnswerListActivity.class);
        intent.putExtra("answerId", answerId);
        intent.putExtra("postId", postId);
        from.startActivityForResult(intent, requestCode);
    }

    public void setOnMaskingClickListener(View.OnClickListener listener) {
        binding.replyMasking.setOnClickListener(listener);
    }

    /**
     * The mask and the toolbar shadow always end up in opposite states: enabling shows the mask
     * and hides the shadow, and disabling reverses both.
     */
    public void enableReplyMasking(boolean enable) {
        if (enable) {
            binding.replyMasking.setVisibility(View.VISIBLE);
            binding.toolbarShadow.setVisibility(View.GONE);
        } else {
            binding.replyMasking.setVisibility(View.GONE);
            binding.toolbarShadow.setVisibility(View.VISIBLE);
        }
    }
}
