/*
 * Registry that maps timeline entry type strings to how each entry is shown: its layout, the
 * entity class for JSON decoding, a view type number, a holder class and a holder-manager class.
 * The static block fills the map once when the class loads. getItemViewType turns an entry into a
 * number, getViewHolder inflates the layout and builds a holder by reflection for that number, and
 * getBaseHolderManager creates a manager bound to the entry and context, which then decodes and
 * binds the data.
 */
package com.youdao.dict.controller;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youdao.dict.R;
import com.youdao.dict.model.timeline.AnswerEntity;
import com.youdao.dict.model.timeline.CommunityCommentEntity;
import com.youdao.dict.model.timeline.PostCommunityEntity;
import com.youdao.dict.model.timeline.QuestionEntity;
import com.youdao.dict.model.timeline.SWCommentEntity;
import com.youdao.dict.model.timeline.TimelineShellData;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class TimelineDataController {
    /**
     * View type numbers start at 1; 0 is returned for unknown entry types and is served by the
     * fallback holder in getViewHolder.
     */
    private static final int COMMUNITY_POST_TYPE = 1;
    private static final int COMMENT_TYPE = 2;
    private static final int QUESTION_TYPE = 3;
    private static final int ANSWER_TYPE = 4;

    private static HashMap<String, TimeLineTypeHolder> typeMap;

    static {
        // Both comment types share view type 2, the comment layout and the comment holder, and
        // differ only in their entity and manager classes.
        add("SW_COMMENT", new TimeLineTypeHolder(R.layout.view_timeline_comment, SWCommentEntity.class,
                COMMENT_TYPE, TimelineViewController.TimelineCommentHolder.class, TimelineViewController.SWCommentHolderManager.class));
        add("COMMUNITY_COMMENT", new TimeLineTypeHolder(R.layout.view_timeline_comment, CommunityCommentEntity.class,
                COMMENT_TYPE, TimelineViewController.TimelineCommentHolder.class, TimelineViewController.CommunityCommentHolderManager.class));
        // POST, QUESTION and ANSWER share a layout and holder class but each has its own view
        // type.
        add("POST", new TimeLineTypeHolder(R.layout.view_timeline_post, PostCommunityEntity.class,
                COMMUNITY_POST_TYPE, TimelineViewController.TimelinePostHolder.class, TimelineViewController.CommunityPostHolderManager.class));
        add("QUESTION", new TimeLineTypeHolder(R.layout.view_timeline_post, QuestionEntity.class,
                QUESTION_TYPE, TimelineViewController.TimelinePostHolder.class, TimelineViewController.QuestionPostHolderManager.class));
        add("ANSWER", new TimeLineTypeHolder(R.layout.view_timeline_post, AnswerEntity.class,
                ANSWER_TYPE, TimelineViewController.TimelinePostHolder.class, TimelineViewController.AnswerHolderManager.class));
    }

    private static void add(String type, TimeLineTypeHolder timeLineTypeHolder) {
        // The map is created on the first add; the static block is the only caller.
        init();
        typeMap.put(type, timeLineTypeHolder);
    }

    private static void init() {
        if (typeMap == null) {
            typeMap = new HashMap<>();
        }
    }

    public static int getItemViewType(TimelineShellData.DataEntity.ContentDataEntity contentDataEntity) {
        TimeLineTypeHolder timeLineTypeHolder = typeMap.get(contentDataEntity.type);
        // An unregistered or null type string maps to 0.
        return timeLineTypeHolder == null ? 0 : timeLineTypeHolder.viewType;
    }

    public static Class getDataEntityType(TimelineShellData.DataEntity.ContentDataEntity contentDataEntity) {
        TimeLineTypeHolder timeLineTypeHolder = typeMap.get(contentDataEntity.type);
        return timeLineTypeHolder == null ? null : timeLineTypeHolder.dataEntityType;
    }

    @Nullable
    public static TimelineBaseHolderManager getBaseHolderManager(Context context, TimelineShellData.DataEntity.ContentDataEntity contentDataEntity) {
        TimeLineTypeHolder timeLineTypeHolder = typeMap.get(contentDataEntity.type);
        TimelineBaseHolderManager timelineBaseHolderManager = null;
        if (timeLineTypeHolder != null) {
            try {
                // A new manager is created on every call, which needs a public no-argument
                // constructor; if creation fails, the trace is printed and null is returned, the
                // same as for an unknown type.
                timelineBaseHolderManager = (TimelineBaseHolderManager) timeLineTypeHolder.holderManager.newInstance();
                timelineBaseHolderManager.setContentDataEntity(contentDataEntity);
                timelineBaseHolderManager.setContext(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timelineBaseHolderManager;
    }

    /**
     * One registry entry. Its private fields are read directly by the enclosing class.
     */
    private static class TimeLineTypeHolder {
        private int viewType;
        private int res;
        private Class dataEntityType;
        private Class holderManager;
        private Class holderType;

        public TimeLineTypeHolder(int res, Class dataEntityType, int viewType, Class holderType, Class holderManager) {
            this.viewType = viewType;
            this.res = res;
            this.dataEntityType = dataEntityType;
            this.holderType = holderType;
            this.holderManager = holderManager;
        }
    }

    @Nullable
    public static TimelineViewController.TimelineBaseHolder getViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        TimelineViewController.TimelineBaseHolder holder;
        // Linear scan of the entries; the first one whose view type matches is used. HashMap order
        // is unspecified, which only matters for the two comment types, and those share the same
        // layout and holder.
        for (TimeLineTypeHolder value : typeMap.values()) {
            if (value.viewType == viewType) {
                View cardView = inflater.inflate(value.res, parent, false);
                holder = null;
                try {
                    // The holder class needs a public constructor that takes a single View; if it
                    // is missing, the layout is still inflated but null is returned.
                    Constructor constructor = value.holderType.getConstructor(View.class);
                    holder = (TimelineViewController.TimelineBaseHolder) constructor.newInstance(cardView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return holder;
            }
        }
        // An unmatched view type, such as 0 for unknown entries, gets a base holder around an
        // empty LinearLayout, so these entries render as nothing instead of failing.
        holder = new TimelineViewController.TimelineBaseHolder(new LinearLayout(parent.getContext()));
        return holder;
    }
}
