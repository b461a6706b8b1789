/*
 * Runs a two-stage rating prompt in a dialog fragment. The first screen asks whether the user is
 * happy; either answer flips the card with doAnim and swaps in a second set of texts, and
 * mClickType remembers which path was taken. On the second screen, OK opens either the market
 * intent or FeedbackActivity depending on that path, and any button closes the dialog.
 * maybeShowScoreDialog is the entry point: it counts a use and shows the fragment only when the
 * Utils condition holds.
 */
package com.youdao.dict.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.FeedbackActivity;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.widget.FlipAnimation;

public class ScoreDialog extends DialogFragment implements View.OnClickListener {
    private View mRootView;
    private TextView mContent;
    private TextView mOK;
    private TextView mCancel;

    /**
     * The value 0 means the first screen, 1 means the path after tv_ok (the score request), and 2
     * means the path after tv_cancel (the feedback request). No other value is ever assigned.
     */
    private int mClickType = 0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mRootView = inflater.inflate(R.layout.dialog_score, null);
        builder.setView(mRootView);

        TextView title = (TextView) mRootView.findViewById(R.id.tv_title);

        mContent = (TextView) mRootView.findViewById(R.id.tv_content);
        mOK = (TextView) mRootView.findViewById(R.id.tv_ok);
        mOK.setOnClickListener(this);
        mCancel = (TextView) mRootView.findViewById(R.id.tv_cancel);
        mCancel.setOnClickListener(this);

        mContent.setText(R.string.experience_well);
        mOK.setText(R.string.experience_yes);
        mCancel.setText(R.string.experience_not_sure);

        return builder.create();
    }


    @Override
    public void onClick(View v) {

        // mClickType is changed before the flip starts. A tap made while the card is still turning
        // is therefore already handled as a second-stage tap.
        if (mClickType == 0) {
            if (v.getId() == R.id.tv_ok) {
                mClickType = 1;
                Stats.doStatistics(new Stats.Builder().put("action", "action_click_good").build());
                // Both second screens use the no_score string for the cancel button.
                doAnim(mRootView, getString(R.string.score_us), getString(R.string.goto_score),
                        getString(R.string.no_score));

            } else if (v.getId() == R.id.tv_cancel) {
                mClickType = 2;
                Stats.doStatistics(new Stats.Builder().put("action", "action_click_sug").build());
                doAnim(mRootView, getString(R.string.suggest), getString(R.string.shit),
                        getString(R.string.no_score));
            }
        } else {
            // A tap on tv_cancel skips this block and only dismisses, with no stats event.
            if (v.getId() == R.id.tv_ok) {
                if (mClickType == 1) {
                    Stats.doStatistics(new Stats.Builder().put("action", "action_click_score").build());
                    Intent intent = ViewUtils.checkMarketMark(getContext());
                    startActivity(intent);
                } else if (mClickType == 2) {
                    Stats.doStatistics(new Stats.Builder().put("action", "action_click_shit").build());
                    Intent intent = new Intent();
                    intent.setClass(getContext(),FeedbackActivity.class);
                    startActivity(intent);
                }
            }

            dismiss();
        }

    }

    /**
     * Plays two FlipAnimations of 250 ms each on the root view, one after the other. The new texts
     * are set in the first animation's end callback, between the two, so the swap happens at the
     * midpoint of the roughly 500 ms turn.
     */
    private void doAnim(View target, final String content, final String ok, final String cancel) {
        final FlipAnimation filp1 = new FlipAnimation(0, 90);
        filp1.setInterpolator(new DecelerateInterpolator());
        filp1.setDuration(250);
        filp1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContent.setText(content);
                mOK.setText(ok);
                mCancel.setText(cancel);
                FlipAnimation filp2 = new FlipAnimation(270, 360);
                filp2.setInterpolator(new AccelerateInterpolator());
                filp2.setDuration(250);
                filp2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                mRootView.startAnimation(filp2);
            }
        });
        // Clearing any running animation first keeps a previous flip from overlapping this one.
        mRootView.clearAnimation();
        mRootView.startAnimation(filp1);
    }

    /**
     * Calls recordQueryAndTranslateCount on every invocation. It then shows the dialog, under the
     * tag ScoreDialog, only if meetShowingScoreDialog returns true.
     */
    public static void maybeShowScoreDialog(FragmentManager fragmentManager) {
        try {
            Utils.recordQueryAndTranslateCount(DictApplication.getInstance());
            if (Utils.meetShowingScoreDialog(DictApplication.getInstance())) {
                Stats.doStatistics(new Stats.Builder().put("show", "show_score_dialog").build());
                ScoreDialog fragment = new ScoreDialog();
                fragment.show(fragmentManager, "ScoreDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
