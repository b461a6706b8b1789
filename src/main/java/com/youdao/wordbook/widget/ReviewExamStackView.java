package com.youdao.wordbook.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of review cards: the adapter's position 0 lies on top and position 1 under it.
 * showNext slides the top card out to the left or right, puts it under the others and lets the
 * DataBinder bind every card to its new position. With no item left the empty view shows.
 */
public class ReviewExamStackView extends FrameLayout {
    private static final int STACK_SIZE = 2;
    private static final int EXIT_DURATION = 300;

    /**
     * Binds a card view that is kept to the adapter position it now stands at.
     */
    public interface DataBinder {
        void onBind(View view, int position);
    }

    private Adapter mAdapter;
    private DataBinder mDataBinder;
    private View mEmptyView;
    private boolean mAnimExitLeft;
    private boolean mAnimating;
    private final List<View> mCards = new ArrayList<View>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public ReviewExamStackView(Context context) {
        super(context);
    }

    public ReviewExamStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        refresh();
    }

    public void setDataBinder(DataBinder binder) {
        mDataBinder = binder;
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (mEmptyView != null) {
            addView(mEmptyView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateEmptyView();
    }

    public void setAnimExitLeft(boolean exitLeft) {
        mAnimExitLeft = exitLeft;
    }

    /**
     * Slides the top card out; then every card is bound to the position it moved to.
     */
    public void showNext() {
        if (mCards.isEmpty() || mAnimating) {
            return;
        }
        final View top = mCards.get(0);
        int width = getWidth() > 0 ? getWidth() : top.getWidth();
        TranslateAnimation exit = new TranslateAnimation(0, mAnimExitLeft ? -width : width, 0, 0);
        exit.setDuration(EXIT_DURATION);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mAnimating = false;
                        top.clearAnimation();
                        moveTopCardUnder();
                    }
                });
            }
        });
        mAnimating = true;
        top.startAnimation(exit);
    }

    private void moveTopCardUnder() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0 || mDataBinder == null) {
            refresh();
            return;
        }
        View top = mCards.remove(0);
        removeView(top);
        if (count > mCards.size()) {
            mCards.add(top);
            addView(top, mEmptyView == null ? 0 : 1);
        }
        for (int i = 0; i < mCards.size(); i++) {
            mDataBinder.onBind(mCards.get(i), i);
        }
        updateEmptyView();
    }

    private void refresh() {
        if (mAnimating) {
            return;
        }
        for (View card : mCards) {
            removeView(card);
        }
        mCards.clear();
        int count = mAdapter == null ? 0 : Math.min(mAdapter.getCount(), STACK_SIZE);
        for (int position = count - 1; position >= 0; position--) {
            View card = mAdapter.getView(position, null, this);
            if (card == null) {
                continue;
            }
            if (card.getParent() != null) {
                ((android.view.ViewGroup) card.getParent()).removeView(card);
            }
            addView(card);
            mCards.add(0, card);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mCards.isEmpty() ? VISIBLE : GONE);
        }
    }
}
