/*
 * Runs a question-asking flow as a series of steps, each a fragment swapped into one container and
 * pushed onto the back stack. A lifecycle callback records whichever fragment last resumed, and
 * the shared "next" button hands the click to that fragment when it implements
 * NextFragmentListener, so each step decides what "next" means. The question text and description
 * live in the QuestionStore singleton, which this activity writes to saved state, reads back on
 * recreation and clears in onDestroy. Back steps through the pushed fragments and closes the
 * activity from the first step.
 */
package com.youdao.qanda.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityAskQuestionBinding;
import com.youdao.qanda.ui.fragment.AskFragment1;
import com.youdao.qanda.ui.fragment.AskFragment2;
import com.youdao.qanda.ui.fragment.AskFragment3;
import com.youdao.qanda.utils.MapBuilder;

public class AskQuestionActivity extends BaseActivity<ActivityAskQuestionBinding> {
    /**
     * Last fragment reported resumed by mParentDestroyedCallback; it can be stale after that
     * fragment pauses, which is why the click handler also checks isResumed.
     */
    private Fragment mCurrentFragment;

    public static void nav2(Context from) {
        // The log entry is sent before the activity starts, so it is recorded even if the launch
        // does not complete.
        Qanda.getInstance().sendLog(new MapBuilder().put("action", "wenda_ask").build());
        Intent intent = new Intent(from, AskQuestionActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_question;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no step is resumed, for example during a replace
                // transaction, so a paused or outgoing fragment never gets next().
                if (mCurrentFragment instanceof NextFragmentListener && mCurrentFragment.isResumed()) {
                    ((NextFragmentListener) mCurrentFragment).next();
                }
            }
        });
        if (savedInstanceState == null) {
            // Only a fresh start adds the first step; on recreation the fragment manager restores
            // the back stack and its fragments itself.
            showAskFragment1();
        } else {
            // onDestroy emptied the QuestionStore (or the process was restarted), so the restored
            // step gets the question back from the saved state.
            GoodQuestionActivity.QuestionStore.getInstance().setQuestion(savedInstanceState.getString("question", ""));
            GoodQuestionActivity.QuestionStore.getInstance().setQuestionDesc(savedInstanceState.getString("questionDesc", ""));
        }
        // Passing false limits the callback to fragments of this activity's own manager, not their
        // child fragments. commit() runs asynchronously, so the first step resumes after this
        // registration and is still recorded.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mParentDestroyedCallback, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The store is process-wide, so its current values are copied into the bundle to survive
        // recreation.
        outState.putString("question", GoodQuestionActivity.QuestionStore.getInstance().getQuestion());
        outState.putString("questionDesc", GoodQuestionActivity.QuestionStore.getInstance().getQuestionDesc());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mParentDestroyedCallback);
        // Clearing both values means the next launch starts with an empty question and
        // description.
        GoodQuestionActivity.QuestionStore.getInstance().setQuestionDesc("");
        GoodQuestionActivity.QuestionStore.getInstance().setQuestion("");
    }

    public void showAskFragment1() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Unlike steps 2 and 3 this one has no transition, but it is still added to the back
        // stack, which gives the count of 1 that onBackPressed treats as the first step.
        fragmentTransaction.replace(R.id.container, new AskFragment1());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showAskFragment2() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, new AskFragment2());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding to the back stack lets Back return to the previous step instead of closing the
        // flow.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showAskFragment3() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, new AskFragment3());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public Toolbar getToolbar() {
        // Overridden only to make the base class's protected getter public.
        return super.getToolbar();
    }

    /**
     * Its only hook is onFragmentResumed, which keeps mCurrentFragment pointing at the step now on
     * screen.
     */
    private FragmentManager.FragmentLifecycleCallbacks mParentDestroyedCallback =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                    super.onFragmentResumed(fm, f);
                    mCurrentFragment = f;
                }
            };

    public void setNextColor(int color) {
        // These helpers change only the label view nextText; the click listener sits on the
        // separate next view.
        binding.nextText.setTextColor(color);
    }

    public void setNextTitle(String text) {
        binding.nextText.setText(text);
    }

    public void showNext() {
        binding.nextText.setVisibility(View.VISIBLE);
    }

    public void hideNext() {
        // GONE removes the label from layout rather than just hiding it.
        binding.nextText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With the first step counted as one entry, a count above 1 means an earlier step exists;
        // at 1 the activity finishes rather than popping to an empty container.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    public interface NextFragmentListener {
        void next();
    }
}
