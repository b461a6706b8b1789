/*
 * A word card for the review screen with two display modes. Mode 0 shows only the word and a
 * show-detail button, and mode 1 shows the explanation block. A show-detail tap switches modes
 * through the inherited changeMode, and doUpdateUIByMode toggles the views for each mode. The
 * "more" button opens a link query for the current word and logs a statistics event. After
 * inflation, vertical margins are scaled to the screen height, and setPageIndicator colours the
 * "current / total" label in two parts.
 */
package com.youdao.wordbook.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictLinkQueryActivity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.CardWordView;

public class ReviewWordCardView extends CardWordView implements View.OnClickListener {

    private View mShowExplainView;
    private ViewGroup mExplainViewLayout;
    private ForegroundColorSpan mCurrentIndexColor;
    private ForegroundColorSpan mTotalIndexColor;

    public ReviewWordCardView(Context context) {
        super(context);
    }
    
    public ReviewWordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run after super.onFinishInflate, because child views exist only after
        // inflation. adaptSize below reads mExplainViewLayout, so it must stay after them.
        mExplainViewLayout = (ViewGroup) findViewById(R.id.layout_explain);
        mShowExplainView = findViewById(R.id.show_detail);
        mShowExplainView.setOnClickListener(this);
        findViewById(R.id.bottom_bar_more).setOnClickListener(this);
        
        // Both spans are created once and reused on the new SpannableString built by each
        // setPageIndicator call.
        mCurrentIndexColor = new ForegroundColorSpan(getResources().getColor(R.color.wordbook_card_current_index));
        mTotalIndexColor = new ForegroundColorSpan(getResources().getColor(R.color.wordbook_card_total_index));
        adaptSize();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and the switch only adds this card's own
        // handling.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.bottom_bar_more:
        {
            Context context = getContext();
            // word is an inherited field. A null context, or a null or empty word, skips both the
            // link query and the statistics event.
            if (context != null && !TextUtils.isEmpty(word)) {
                DictLinkQueryActivity.linkQuery(context, word);
                Stats.doEntranceEventStatistics("dict", "wordbook_show_defination_click", "review");
            }
            break;
        }
        case R.id.show_detail:
            changeMode();
            break;
        }
    }

    @Override
    public void setCallback(ICardWordViewCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void doUpdateUIByMode(int mode) {
        // 0: word only, 1: explanation shown
        if (mode == 0) {
            mExplainViewLayout.setVisibility(View.GONE);
            mShowExplainView.setVisibility(View.VISIBLE);
        } else if (mode == 1){
            mExplainViewLayout.setVisibility(View.VISIBLE);
            mShowExplainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeModeWithAnim(View container) {
        // The container argument is ignored, so the mode switches without any animation.
        changeMode();
    }
    
    public void setPageIndicator(int curIdx, int totalNum) {
        // For example, curIdx 3 and totalNum 12 give "3 / 12" with currentCnt 1. The current
        // colour covers "3", and the total colour covers " / 12" up to length 6.
        SpannableString ss = new SpannableString(String.format("%s / %s", curIdx, totalNum));
        int currentCnt = String.valueOf(curIdx).length();
        ss.setSpan(mCurrentIndexColor, 0, currentCnt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(mTotalIndexColor, currentCnt, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setPageIndicator(ss);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true regardless of the superclass result makes the card consume every touch it
        // receives, so the rest of the gesture keeps arriving here.
        super.onTouchEvent(event);
        return true;
    }
    
    // Scale the vertical margins relative to a 1280px-high screen
    protected void adaptSize() {
    	// For example, a screen height of 1920 gives a factor of 1.5, so tvWord gets a 135 px top
    	// margin.
    	float factor = Env.agent().screenHeight()/1280f;
    	
    	resetMarginTop(tvWord, (int) (90 * factor));
    	
    	// Only the base values are scaled, and the dp offsets are subtracted unscaled after
    	// conversion to pixels.
    	resetMarginTop(tvPron1, (int) (54 * factor-Util.dip2px(getContext(), 5)));
    	resetMarginTop(tvPron2, (int) (50 * factor-Util.dip2px(getContext(), 10)));
    	resetMarginTop(findViewById(R.id.word_sparator), (int) (50 * factor-Util.dip2px(getContext(), 5)));
    	
    	// This cast requires the parent to supply MarginLayoutParams, or it throws
    	// ClassCastException. Top and bottom margins are both set here, while left and right are
    	// kept.
    	ViewGroup.MarginLayoutParams  params = (ViewGroup.MarginLayoutParams) mExplainViewLayout.getLayoutParams();
    	params.setMargins(params.leftMargin, (int) (50 * factor), params.rightMargin, (int) (50 * factor));
    	mExplainViewLayout.setLayoutParams(params);
    }
    
    private void resetMarginTop(View v, int marginTop) {
    	// The same MarginLayoutParams precondition applies here. The params are set back on the
    	// view so the changed margin triggers a new layout.
    	ViewGroup.MarginLayoutParams  params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    	params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
    	v.setLayoutParams(params);
    }
}
