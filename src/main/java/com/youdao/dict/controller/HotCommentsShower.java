/*
 * Tracks which list positions hold hot comments and which text view is shown at each position,
 * then tells each view whether to animate. Positions come from setHotCommentsPosition and views
 * from addMark, and notifyAnimate compares the two after passing positions through the optional
 * fixer. The static log list is shared by all instances, and each constructor replaces it.
 */
package com.youdao.dict.controller;

import com.youdao.dict.adapter.FlowListAdapter;
import com.youdao.dict.widget.ChangerTextView;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 用于控制热门评论展示的类
 */
public class HotCommentsShower {

    private ArrayList<Integer> hotCommentsPositions;
    public static ArrayList<Integer> hotCommentsPositionsForLog;
    private FlowListAdapter.PositionFixer fixer;

    /**
     * Maps each raw position to the last view registered for it. Keys are stored unadjusted and
     * are passed through the fixer only when read.
     */
    private HashMap<Integer, ChangerTextView> markMap = new HashMap<>();

    public HotCommentsShower() {
        hotCommentsPositions = new ArrayList<>();
        hotCommentsPositionsForLog = new ArrayList<>();
    }

    public void clearHotCommentsPosition() {
        hotCommentsPositions.clear();
        hotCommentsPositionsForLog.clear();
    }

    public void setHotCommentsPosition(int pos) {
        hotCommentsPositions.add(pos);
        hotCommentsPositionsForLog.add(pos);
    }

    public void addMark(int pos, ChangerTextView view) {
        // Returns early when the same view with an equal non-null element is already stored. Any
        // other case overwrites the entry.
        if (markMap.keySet().contains(pos)) {
            ChangerTextView item = markMap.get(pos);
            InfolineElement element = item.getElement();
            if (item.equals(view) &&
                    element != null && element.equals(view.getElement())) {
                return;
            }
        }
        markMap.put(pos, view);
    }

    public void setPositionFixer(FlowListAdapter.PositionFixer fixer) {
        this.fixer = fixer;
    }

    /**
     * 通知动画播放
     */
    public void notifyAnimate() {
        ArrayList<ChangerTextView> ignoreList = new ArrayList<>();
        for (Integer i : markMap.keySet()) {
            if (markMap.get(i) == null) {
                continue;
            }
            final ChangerTextView view = markMap.get(i);
            final InfolineElement element = view.getElement();
            // Hot-comment positions are compared against adjusted positions, so the raw key goes
            // through the fixer first.
            i = fixedPos(i);
            // A view animates only when its adjusted position is a hot-comment slot and its
            // element holds at least two hot comments.
            if (hotCommentsPositions.contains(i)
                    && element != null && element.hotComments != null
                    && element.hotComments.size() > 1 ) {
                view.setForceStop(false);
                ignoreList.add(view);
                continue;
            }
            // A view already allowed to animate under an earlier key is not stopped again.
            if (!ignoreList.contains(view)) {
                view.setForceStop(true);
            }
        }
    }

    private int fixedPos(int position) {
        if (fixer != null) {
            return fixer.getAdjustedPosition(position);
        }
        return position;
    }

    /**
     * 移除可见范围之外的标记
     */
    public void clearMark(int firstNum, int lastNum) {
        for (Iterator<Integer> iterator = markMap.keySet().iterator(); iterator.hasNext();) {
            int i = iterator.next();

            i = fixedPos(i);

            // The bounds are inclusive. With firstNum 3 and lastNum 7, adjusted positions 3 and 7
            // stay, while 8 is removed.
            if (i < firstNum || i > lastNum) {
                iterator.remove();
            }
        }
    }
}
