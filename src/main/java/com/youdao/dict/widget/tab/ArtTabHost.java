/*
 * Horizontal, scrollable tab strip. addTab only collects tabs in a list; they are placed into the
 * inner row when notifyTabChange rebuilds it. Selecting a tab, by click or by index, animates
 * focus across each tab between the old and new positions. It then centers the new tab and reports
 * the index to a listener. A separate offset feed lets an external scroll position shift focus
 * between neighbouring tabs while dragging.
 */
package com.youdao.dict.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ArtTabHost extends RelativeLayout {

    private final HorizontalScrollView scrollView;
    private final LinearLayout layout;
    private final ArrayList<ArtTab> tabs;
    /**
     * -1 means nothing selected yet; onFocusScroll skips that index.
     */
    private int selectPos = -1;
    /**
     * Last offset seen by onFocusScrollOffset; -1 until the first call, which only records it.
     */
    private float prePositionOffset = -1;

    public static interface ArtTabSelectListener
    {
        void onArtTabSelect(int position);
    }

    private ArtTabSelectListener artTabSelectListener;

    public void setArtTabSelectListener(ArtTabSelectListener artTabSelectListener) {
        this.artTabSelectListener = artTabSelectListener;
    }

    public ArtTabHost(Context context) {
        this(context, null);
    }

    public ArtTabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollView = new HorizontalScrollView(context);
        // No overscroll glow and no scrollbar; the row is the scroll view's single child.
        scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        scrollView.setHorizontalScrollBarEnabled(false);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(layout);
        tabs  = new ArrayList<ArtTab>();
    }

    public void addTab(ArtTab tab) {
        tabs.add(tab);
    }

    /**
     * Must follow addTab or setCustomTab for views to appear. Each tab gets wrap-content width and
     * full height, centered vertically; the scroll view is attached to the host only on the first
     * call.
     */
    public void notifyTabChange() {
        layout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        for ( ArtTab tab : tabs ) {
            layout.addView(tab.getTabView(), params);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (scrollView.getParent() == null)
            this.addView(scrollView, layoutParams);

    }

    /**
     * Clears the list and selection only; the row keeps its views until notifyTabChange runs
     * again.
     */
    public void removeAllTabs() {
        tabs.clear();
        selectPos = -1;
    }

    public void setTabSelect(ArtTab tab) {
        // indexOf uses equals, which ArtTab does not override, so only the exact instance matches.
        int index = tabs.indexOf(tab);
        if ( index == -1) {
            throw new RuntimeException("index overflow");
        }
        setTabSelect(index);
    }

    public void setTabSelect(int pos) {
        if ( pos < 0||pos >= tabs.size()) {
            throw new RuntimeException("index overflow");
        }

        // The focus animation reads the old selectPos, so it must run before the assignment below.
        // Reselecting the current tab returns early with no scroll or callback.
        if ( pos > selectPos )
            onFocusScroll(true, selectPos , pos);
        else if ( pos == selectPos )
            return;
        else
            onFocusScroll(false, selectPos , pos);

        selectPos = pos;
        scrollToCenter(pos);

        if (artTabSelectListener != null)
            artTabSelectListener.onArtTabSelect(pos);
    }

    public int getSelectedPosition()
    {
        return selectPos;
    }

    private void scrollToCenter(int pos) {
        ArtTab tab = tabs.get(pos);
        // Puts the tab's center at the host's center: a tab at x 300, 100 wide, in a 400-wide host
        // gives 300 - 200 + 50 = 150.
        int targetScrollX = (int) tab.getTabView().getX() - getWidth() / 2 + tab.getTabView().getWidth()/2;
        scrollView.smoothScrollTo(targetScrollX , 0);
    }



    /**
     * Steps from the old position to the new one: the old tab loses focus at full factor, each tab
     * in between gains and then loses focus, and the target gains it. The factor is the fraction
     * of the way travelled, e.g. 1 to 3 gives 0.5 for tab 2 and 1 for tab 3.
     */
    public void onFocusScroll(boolean forward, int preFocusPos, int focusPos) {

        if ( forward ) {
            for ( int i = preFocusPos ; i <= focusPos ; i++ ) {
                // From no selection (-1), the start index is skipped but still counts in the
                // factor: -1 to 2 gives 1/3, 2/3, 1.
                if ( i == -1)
                    continue;
                ArtTab tab = tabs.get(i);
                if ( i == preFocusPos ) {
                    tab.onFocusLost(1, 1);
                } else {
                    float factor =  ((float) (i - preFocusPos)) / (focusPos - preFocusPos);
                    TabUtil.log("tab factor:" + factor);
                    tab.onFocusHit(factor, 1);
                    if ( i ==focusPos)
                        break;
                    tab.onFocusLost(factor, 1);
                }
            }
        } else {
            for ( int i = preFocusPos ; i >= focusPos ; i-- ) {
                ArtTab tab = tabs.get(i);
                if ( i == preFocusPos ) {
                    tab.onFocusLost(1, 1);
                } else {
                    float factor =  ((float) (preFocusPos - i)) / (preFocusPos - focusPos);
                    TabUtil.log("tab factor reverse:" + factor);
                    tab.onFocusHit(factor, 1);
                    if ( i ==focusPos)
                        break;
                    tab.onFocusLost(factor, 1);
                }
            }
        }
    }

    /**
     * In either half of the offset range the pair is the tab at position and the next one. A
     * rising offset moves focus to the next tab with dx equal to the offset; an equal or falling
     * one moves it back with dx of 1 minus the offset. Factor is fixed at 0.2.
     */
    public void onFocusScrollOffset(int position, float positionOffset) {
        float lastOffset = prePositionOffset;
        prePositionOffset = positionOffset;
        if ( lastOffset == -1) {
            return;
        }
        // The first and last positions are ignored, which also keeps position + 1 in range.
        if ( position <= 0 || position >= tabs.size() - 1)
            return;
        if ( positionOffset > 0.5 ) {
            ArtTab preTab = tabs.get(position);
            ArtTab tab = tabs.get(position + 1);
            if ( positionOffset - lastOffset > 0 ) {
                tab.onFocusHit(.2f, positionOffset);
                preTab.onFocusLost(.2f, positionOffset);
            } else {
                tab.onFocusLost(.2f, 1 - positionOffset);
                preTab.onFocusHit(.2f, 1 - positionOffset);
            }
        } else {
            ArtTab tab = tabs.get(position);
            ArtTab nextTab = tabs.get(position + 1);
            if ( positionOffset - lastOffset > 0 ) {
                tab.onFocusLost(.2f, positionOffset);
                nextTab.onFocusHit(.2f, positionOffset);
            } else {
                tab.onFocusHit(.2f, 1 - positionOffset);
                nextTab.onFocusLost(.2f, 1 - positionOffset);
            }
        }
    }

    public ArrayList<ArtTab> getTabs() {
        return tabs;
    }

}
