/*
 * Infoline card for question-and-answer items. It adds an outline line from the summary, which is
 * hidden when the summary is empty, and shows no image. It shows a reply count for question URLs
 * or a like count for answer URLs, but only when the count passes its threshold and the matching
 * show flag is set. Setup runs through NormalCard's hooks, which this class overrides.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.qanda.Qanda;

public class QandaCard extends NormalCard {

    protected TextView mOutline;

    public QandaCard(Context context) {
        super(context);
    }

    public QandaCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QandaCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // mOutline is looked up before super.onFinishInflate, so it is already set if the
        // superclass calls setupTypeface or other hooks during that call.
        mOutline = (TextView) findViewById(R.id.outline);
        super.onFinishInflate();
    }

    @Override
    protected void setupTypeface() {
        super.setupTypeface();
        setTypeface(mOutline);
    }

    @Override
    protected void setupTag() {
        // Only the tag text is set, and only when data is present.
        if (mData != null) {
            mTagText.setData(mData.tagtext);
        }
    }

    @Override
    protected void setupImage() {
    }

    @Override
    protected void setupInteraction() {
        // Each ratio must be strictly above 1.0, so a count equal to its threshold stays hidden.
        // For example, a count of 30 against a threshold of 20 gives 1.5 and is shown, while 20
        // against 20 gives 1.0 and is hidden.
        double commentPercent = (double) mData.comment / InfolineUtil.INFOLINE_COMMENT_LINE;
        double likePercent = (double) mData.like / InfolineUtil.INFOLINE_LIKE_LINE;
        // URLs that are neither questions nor answers get no interaction line at all.
        if (Qanda.getInstance().isAQuestionUrl(mData.url)) {
            if (mData.showComment && commentPercent > 1.0) {
                mInteraction.setVisibility(View.VISIBLE);
                mInteraction.setText(getContext().getResources().getString(R.string.infoline_reply_num, String.valueOf(mData.comment)));
            } else {
                mInteraction.setVisibility(View.GONE);
            }
        } else if (Qanda.getInstance().isAAnswerUrl(mData.url)) {
            if (mData.showLike && likePercent > 1.0) {
                mInteraction.setVisibility(View.VISIBLE);
                mInteraction.setText(getContext().getResources().getString(R.string.infoline_like_num, String.valueOf(mData.like)));
            } else {
                mInteraction.setVisibility(View.GONE);
            }
        } else {
            mInteraction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        setOutline();
    }

    protected void setOutline() {
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the outline.
        if (!TextUtils.isEmpty(mData.summary)) {
            mOutline.setText(mData.summary);
            mOutline.setVisibility(View.VISIBLE);
        } else {
            mOutline.setVisibility(View.GONE);
        }
    }
}
