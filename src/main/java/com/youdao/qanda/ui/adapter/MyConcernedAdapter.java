/*
 * Lists the questions a user follows as cards and logs two analytics events. One fires when a card
 * is attached to the window, the other when a card is clicked and opens the question detail
 * screen. `render` stores the `SubscrsObj` as the card's tag, and `onViewAttachedToWindow` reads
 * that tag back to build the attach event. When the hosting fragment is not visible to the user,
 * attach events are queued in a list instead of being sent, and `getVisibleViewList` exposes that
 * list to callers.
 */
package com.youdao.qanda.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.entity.SubscrsObj;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.MyConcernedQuestionCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyConcernedAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, Void, SubscrsObj> {

    private Context mContext;
    private String mEnterFrom;
    private String mUserId;
    private Fragment mFragment;
    /**
     * Attach events recorded while the fragment was not visible to the user. Nothing in this
     * adapter removes entries, so the list keeps growing until a caller empties it.
     */
    private List<Map<String, ?>> mVisibleViewList = new ArrayList<Map<String,?>>();

    public MyConcernedAdapter (Context context, Fragment fragment, String enterFrom, String userid) {
        mContext = context;
        mEnterFrom = enterFrom;
        mFragment = fragment;
        mUserId = userid;
    }

    /**
     * Only one item view type exists, so every `viewType` yields a question card holder.
     */
    @Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new MyConcernedQuestionViewHolder(mContext, new MyConcernedQuestionCardView(parent.getContext()));
    }

    @Override protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubscrsObj subscrsObj = getItem(position);

        MyConcernedQuestionViewHolder questionCardViewHolder = (MyConcernedQuestionViewHolder)holder;
        questionCardViewHolder.render(subscrsObj, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The tag is the `SubscrsObj` set in `render`. A view that has never been bound has no
        // such tag and logs nothing.
        Object tag = holder.itemView.getTag();
        if (tag instanceof SubscrsObj) {
            // 如果当前 Fragment 已经可见
            if (mFragment.getUserVisibleHint()) {
                Qanda.getInstance().
                        sendLog(new MapBuilder().
                                put("action", "focus_question").
                                put("questionId", ((SubscrsObj) tag).getPostId()).
                                put("position", holder.getAdapterPosition()).
                                put("from", mEnterFrom).
                                put("userid", mUserId).
                                build());
            }
            else {
                mVisibleViewList.add(new MapBuilder().
                        put("action", "focus_question").
                        put("questionId", ((SubscrsObj) tag).getPostId()).
                        put("position", holder.getAdapterPosition()).
                        put("from", mEnterFrom).
                        put("userid", mUserId).
                        build());
            }
        }
    }

    /**
     * 问题卡片所在的 viewholder
     */
    public class MyConcernedQuestionViewHolder extends RecyclerView.ViewHolder {

        /**
         * The card view also serves as the holder's item view.
         */
        private MyConcernedQuestionCardView mQuestionCardView;
        /**
         * Shadows the adapter's `mContext` but receives the same context. This context, not the
         * card's own, decides whether a click can navigate.
         */
        private Context mContext;


        public MyConcernedQuestionViewHolder(Context context, MyConcernedQuestionCardView itemView) {
            super(itemView);
            mContext = context;
            mQuestionCardView = itemView;
        }


        public void render(final SubscrsObj subscrsObj, final int position) {
            // The tag links this card to its data for `onViewAttachedToWindow`.
            mQuestionCardView.setTag(subscrsObj);

            // Only the first card gets the header-style shadow background. Other positions get the
            // plain one, and rebinding resets it when a card moves.
            if (position == 0) {
                mQuestionCardView.setCardViewBackground(R.drawable.shadow_cardview_header);
            }
            else
                mQuestionCardView.setCardViewBackground(R.drawable.shadow_cardview);

            mQuestionCardView.setQuestion(subscrsObj.getTitle());
            mQuestionCardView.setFocusCount(subscrsObj.getSubscrNum());
            mQuestionCardView.setAnswerCount(subscrsObj.getAnswer());

            mQuestionCardView.setOnCardClick(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A click does nothing, including sending no log, when the context is not an
                    // `Activity`. The position logged is the one captured at bind time.
                    if (mContext instanceof Activity) {

                        QuestionDetailActivity.nav2((Activity) mContext, subscrsObj.getPostId(), false);
                        Qanda.getInstance().
                                sendLog(new MapBuilder().
                                        put("action", "ques_click").
                                        put("questionId", subscrsObj.getPostId()).
                                        put("position", position).
                                        put("from", mEnterFrom).
                                        put("userid", mUserId).
                                        build());
                    }
                }
            });
        }
    }


    public List<Map<String, ?>> getVisibleViewList () {
        return mVisibleViewList;
    }
}
