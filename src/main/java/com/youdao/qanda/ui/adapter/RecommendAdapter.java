/*
 * Renders a recommendation feed of answer cards under an optional, closable notice header, with
 * the header/item split reaching it through the four create and bind hooks of LoadMoreAdapter.
 * Each item bind fills a RecommendAnswerCardView from an Answer and picks fields by whether the
 * answer is a MyAnswer. The same bind wires clicks that open question, answer or reply screens and
 * send a log event. The card carries its Answer as a view tag, so onViewAttachedToWindow can log
 * an impression whenever a card comes on screen. The badge popup is held in an adapter field so
 * destroy() can dismiss it when the host goes away.
 */
package com.youdao.qanda.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.MyAnswer;
import com.youdao.qanda.entity.Notice;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.ui.activity.AnswerListActivity;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.PrefUtils;
import com.youdao.qanda.widget.ListNoticeView;
import com.youdao.qanda.widget.PopuJar;
import com.youdao.qanda.widget.RecommendAnswerCardView;

/**
 * The header slot holds a Notice and the items are T; the Answer bound lets getItem results go
 * straight to QuestionCardViewHolder.render.
 */
public class RecommendAdapter<T extends Answer> extends LoadMoreAdapter<RecyclerView.ViewHolder, Notice, T> {

    /**
     * Navigation only happens when this is an Activity; with any other context the title, card and
     * reply clicks do nothing.
     */
    private Context mContext;

    /**
     * Shared by every card holder: each badge click replaces it, so destroy() can reach only the
     * most recent popup.
     */
    private PopuJar mPopujar;
    /**
     * Only sent as the "userid" field in MyAnswer click and impression logs; it plays no part in
     * isMyself.
     */
    private String mUserId;

    public RecommendAdapter(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header view is built in code for the parent's context rather than inflated from a
        // layout.
        return new NoticeViewHolder(new ListNoticeView(parent.getContext()));
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // May be null once the notice is closed, and NoticeViewHolder.render then hides the view.
        Notice notice = getHeader();
        NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
        noticeViewHolder.render(notice);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // viewType goes into the card view's constructor, so the card's form follows the type the
        // base adapter reports.
        RecommendAnswerCardView recommendAnswerCardView = new RecommendAnswerCardView(parent.getContext(), viewType);
        // The holder gets the adapter's context, not the parent's, so its Activity checks test the
        // context given to the constructor.
        return new QuestionCardViewHolder(recommendAnswerCardView, mContext);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Answer answer = getItem(position);
        QuestionCardViewHolder questionCardViewHolder = (QuestionCardViewHolder) holder;
        // The position is passed on for the first-card background and the position field of the
        // click logs.
        questionCardViewHolder.render(answer, position);
    }

    /**
     * Inner rather than static so it can read hasHeader(), mUserId and mPopujar of the enclosing
     * adapter.
     */
    public class QuestionCardViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;

        private RecommendAnswerCardView mRecommendAnswerCardView;

        public QuestionCardViewHolder(RecommendAnswerCardView itemView, Context context) {
            super(itemView);
            mRecommendAnswerCardView = itemView;
            mContext = context;
        }

        public void render(final Answer answer, final int position) {
            // Only the card at position 0 with no header present gets shadow_cardview_header;
            // every other case gets shadow_cardview. Both branches set a background because
            // holders are recycled between positions.
            if (position == 0) {
                if (!hasHeader()) {
                    mRecommendAnswerCardView.setCardViewBackground(R.drawable.shadow_cardview_header);
                } else {
                    mRecommendAnswerCardView.setCardViewBackground(R.drawable.shadow_cardview);
                }
            } else {
                mRecommendAnswerCardView.setCardViewBackground(R.drawable.shadow_cardview);
            }

            // onViewAttachedToWindow reads this tag to choose and fill the impression log.
            mRecommendAnswerCardView.setTag(answer);
            mRecommendAnswerCardView.setAvatarTag(answer.getUser());
            // A MyAnswer shows its title, update time and getLike(); any other answer shows
            // getQuestion(), hides the time and uses getLikeNum(). Time visibility is set in both
            // branches because a recycled card may have shown the other kind.
            if (answer instanceof MyAnswer) {
                mRecommendAnswerCardView.setQuestion(((MyAnswer) answer).getTitle());
                mRecommendAnswerCardView.setTime(answer.getUpdatetime());
                mRecommendAnswerCardView.showTime();
                mRecommendAnswerCardView.setAgreeCount(answer.getLike());
            } else {
                mRecommendAnswerCardView.setQuestion(answer.getQuestion());
                mRecommendAnswerCardView.hideTime();
                mRecommendAnswerCardView.setAgreeCount(answer.getLikeNum());
            }
            mRecommendAnswerCardView.setAnswerDesc(answer);
            // Requires answer.getUser() to be non-null; the avatar, nickname and level all come
            // from it.
            mRecommendAnswerCardView.setAvatar(answer.getUser().getAvatar());
            mRecommendAnswerCardView.setNickname(answer.getUser().getNickname());
            mRecommendAnswerCardView.setAnswerEvaluate(answer.getUser().getLevel());
            mRecommendAnswerCardView.setQuestionFocus(answer.getIsSubscr());
            mRecommendAnswerCardView.setReplyCount(answer.getAnswer());

            mRecommendAnswerCardView.setQuestionFocus(answer.getIsSubscr());
            // The listener captures the bind-time position, so a logged position reflects the last
            // bind, not later moves without a rebind.
            mRecommendAnswerCardView.setOnQuestionTitleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        QuestionDetailActivity.nav2((Activity) mContext, answer.getPostId(), false);
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "ques_click")
                                .put("answerId", answer.getId())
                                .put("questionId", answer.getPostId())
                                .put("position", position)
                                .put("from", "index_recommend")
                                .build());
                    }
                }
            });


            mRecommendAnswerCardView.setOnCardClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        // A MyAnswer opens by getId() and logs "my_uc" or "ta_uc" depending on
                        // whether its author is the signed-in user; other answers open by
                        // getReplyId() and log "index_recommend".
                        if (answer instanceof MyAnswer) {
                            AnswerDetailActivity.nav2((Activity) mContext, answer.getId(), false);
                            Qanda.getInstance().sendLog(new MapBuilder()
                                    .put("action", "card_click")
                                    .put("answerId", answer.getId())
                                    .put("questionId", answer.getPostId())
                                    .put("position", position)
                                    .put("from", isMyself(answer.getUserid()) ? "my_uc" : "ta_uc")
                                    .put("userid", mUserId)
                                    .build());
                        }  else {
                            AnswerDetailActivity.nav2((Activity) mContext, answer.getReplyId(), false);
                            Qanda.getInstance().sendLog(new MapBuilder()
                                    .put("action", "card_click")
                                    .put("answerId", answer.getId())
                                    .put("questionId", answer.getPostId())
                                    .put("position", position)
                                    .put("from", "index_recommend")
                                    .build());
                        }
                    }
                }
            });

            // The popup title depends on which badge view was clicked: good_answer gives "优质回答者"
            // (quality answerer), active_answer gives "活跃回答者" (active answerer), and any other id
            // leaves it empty. Any Throwable from building or showing the popup is swallowed, so a
            // failed popup never crashes the list.
            mRecommendAnswerCardView.setOnAnswerEvaluateClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String msg = "";
                        if (v.getId() == R.id.good_answer) {
                            msg = "优质回答者";
                        } else if (v.getId() == R.id.active_answer) {
                            msg = "活跃回答者";
                        }
                        // Overwrites the shared field without dismissing any popup it held before.
                        mPopujar = new PopuJar(mContext);
                        mPopujar.setTitle(msg);
                        mPopujar.show(v);
                    } catch (Throwable thr) {

                    }
                }
            });

            // Uses the same id choice as the card click: getId() for a MyAnswer, getReplyId()
            // otherwise, with the post id as the second argument.
            mRecommendAnswerCardView.setOnReplyClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity) {
                        if (answer instanceof MyAnswer) {
                            AnswerListActivity.nav2((Activity) mContext, answer.getId(), answer.getPostId());
                        } else {
                            AnswerListActivity.nav2((Activity) mContext, answer.getReplyId(), answer.getPostId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the single Notice header; a closed or absent notice collapses the view instead of
     * removing the slot.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        private ListNoticeView mListNoticeView;

        public NoticeViewHolder(ListNoticeView itemView) {
            super(itemView);
            mListNoticeView = itemView;
        }

        public void render(final Notice notice) {
            // GONE rather than INVISIBLE, so an empty header takes no space; the else branch
            // restores visibility when a recycled holder later gets a notice.
            if (notice == null) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            mListNoticeView.setMessage(notice.getMsg());
            mListNoticeView.setOnCloseClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the header and rebinding everything lets hasHeader() turn false, so
                    // the first card switches to the header background. The close is then
                    // persisted under "has_close_id_" plus the notice id, e.g. id 42 gives
                    // "has_close_id_42".
                    RecommendAdapter.this.setHeader(null);
                    RecommendAdapter.this.notifyDataSetChanged();
                    PrefUtils.editor().putBoolean("has_close_id_" + notice.getId(), true).apply();
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "click_tips_close")
                            .put("url", notice.getUrl())
                            .put("id", notice.getId())
                            .build());
                }
            });

            mListNoticeView.setOnNoticeClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens with the clicked view's context, not the adapter's mContext.
                    Qanda.getInstance().openUrl(v.getContext(), notice.getUrl());
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "wenda_notice")
                            .put("url", notice.getUrl())
                            .put("id", notice.getId())
                            .build());
                }
            });
        }

    }

    /**
     * False when nobody is signed in, when the signed-in user has a null id, or when userId is
     * null, since equals is called on the signed-in id.
     */
    private boolean isMyself(String userId) {
        User user = Qanda.getInstance().getUser();
        return user != null && user.getUserid() != null && user.getUserid().equals(userId);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only item cards carry an Answer tag set in render; NoticeViewHolder sets none, so
        // attaching the header logs nothing.
        Object tag = holder.itemView.getTag();
        // The MyAnswer test comes first, so those cards send my_answer_card_show with from and
        // userid instead of card_show. getAdapterPosition() is read at attach time and can be -1
        // when the holder has no current adapter position.
        if (tag instanceof MyAnswer) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("show", "my_answer_card_show")
                    .put("answerId", ((Answer)tag).getId())
                    .put("questionId", ((Answer)tag).getPostId())
                    .put("from", isMyself(((Answer)tag).getUserid()) ? "my_uc" : "ta_uc")
                    .put("userid", mUserId)
                    .put("position", holder.getAdapterPosition())
                    .build());
        } else if (tag instanceof Answer) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("show", "card_show")
                    .put("answerId", ((Answer)tag).getId())
                    .put("questionId", ((Answer)tag).getPostId())
                    .put("position", holder.getAdapterPosition())
                    .put("from", "index_recommend")
                    .build());
        }

    }

    /**
     * Dismisses and drops the last badge popup; holders still bound can create a new one on a
     * later click.
     */
    public void destroy() {
        if (mPopujar != null) {
            mPopujar.dismiss();
            mPopujar = null;
        }
    }
}
