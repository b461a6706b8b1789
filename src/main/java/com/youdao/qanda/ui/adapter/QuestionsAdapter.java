/*
 * Shows question cards with load-more paging and logs each card as it comes on screen. The
 * rendering and click targets depend on whether the host fragment is MyAskFragment and whether
 * mUserId is the logged-in user. In that fragment, status 1, 2 and 3 replace the info bar with a
 * status label and send clicks to a toast or the review screen. Other statuses open question
 * detail. Show logs are sent right away when the fragment is visible to the user. Otherwise they
 * are queued in mVisibleViewList, which callers read through getVisibleViewList.
 */
package com.youdao.qanda.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.entity.Question;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.ui.activity.ReplyQuestionActivity;
import com.youdao.qanda.ui.activity.ReviewQuestionActivity;
import com.youdao.qanda.ui.fragment.MyAskFragment;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.SimpleQuestionCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionsAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, Void, Question> {

    public QuestionsAdapter(Context context, Fragment fragment, String userId) {
        super();
        this.mContext = context;
        this.mFragment = fragment;
        this.mUserId = userId;
    }

    /**
     * Inner class, so it reads the adapter's mFragment and mUserId. Its own mContext shadows the
     * adapter's, though both hold the same object.
     */
    public class SimpleQuestionCardViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;
        private SimpleQuestionCardView mQuestionCardView;

        public SimpleQuestionCardViewHolder(Context context, SimpleQuestionCardView itemView) {
            super(itemView);
            mContext = context;
            mQuestionCardView = itemView;
        }

        public void render(final Question question, final int position) {

            // Only the first item row gets the header background.
            if (position == 0) {
                mQuestionCardView.setCardViewBackground(R.drawable.shadow_cardview_header);
            } else {
                mQuestionCardView.setCardViewBackground(R.drawable.shadow_cardview);
            }
            // The tag is what onViewAttachedToWindow and the reply click read back to find the
            // bound question.
            mQuestionCardView.setTag(question);
            // Titles may hold HTML markup, so they are parsed before display.
            mQuestionCardView.setQuestion(Html.fromHtml(question.getTitle()));
            mQuestionCardView.setFocusCount(question.getSubscrNum());

            // Viewing one's own questions hides the follow control. Otherwise it shows this
            // question's follow state.
            if (isMyself(mUserId)) {
                mQuestionCardView.hideFocusView();
            } else {
                mQuestionCardView.showFocusView();
                mQuestionCardView.setQuestionFocus(question.getIsSubscr());
            }


            mQuestionCardView.setReply(question.getAnswer());

            // Status views are changed only in this fragment. Elsewhere the info bar and review
            // label keep whatever state the card view already had.
            if (mFragment instanceof MyAskFragment) {
                // status: 1 deleted, 2 under review, 3 rejected, otherwise published
                int state = question.getStatus();
                if (state == 2) {
                    mQuestionCardView.getBinding().infoBar.setVisibility(View.GONE);
                    mQuestionCardView.getBinding().review.setVisibility(View.VISIBLE);
                    mQuestionCardView.getBinding().review.setTextColor(0xFF398DEE);
                    mQuestionCardView.getBinding().review.setText("问题审核中");
                    mQuestionCardView.getBinding().review.setBackgroundResource(R.drawable.shape_review2);
                } else if (state == 3) {
                    mQuestionCardView.getBinding().infoBar.setVisibility(View.GONE);
                    mQuestionCardView.getBinding().review.setVisibility(View.VISIBLE);
                    mQuestionCardView.getBinding().review.setTextColor(0xFF999999);
                    mQuestionCardView.getBinding().review.setText("审核不通过");
                    mQuestionCardView.getBinding().review.setBackgroundResource(R.drawable.shape_review3);
                } else if (state == 1) {
                    mQuestionCardView.getBinding().infoBar.setVisibility(View.GONE);
                    mQuestionCardView.getBinding().review.setVisibility(View.VISIBLE);
                    mQuestionCardView.getBinding().review.setTextColor(0xFF999999);
                    mQuestionCardView.getBinding().review.setText("问题已删除");
                    mQuestionCardView.getBinding().review.setBackgroundResource(R.drawable.shape_review3);
                } else {
                    mQuestionCardView.getBinding().infoBar.setVisibility(View.VISIBLE);
                    mQuestionCardView.getBinding().review.setVisibility(View.GONE);
                }
            }
            mQuestionCardView.setOnCardClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing unless the context is an Activity, because the detail
                    // screen is opened with an Activity.
                    if (mContext instanceof Activity) {
                        if (mFragment instanceof MyAskFragment) {
                            int state = question.getStatus();
                            // Statuses 2 and 3 both open the review screen, status 1 only shows a
                            // "question deleted" toast, and any other status opens the detail
                            // screen.
                            if (state == 2) {
                                ReviewQuestionActivity.nav2(v.getContext(), question.getId());
                            } else if (state == 3) {
                                ReviewQuestionActivity.nav2(v.getContext(), question.getId());
                            }else if (state == 1){
                                Toast.makeText(v.getContext(),"问题已被删除",Toast.LENGTH_LONG).show();
                            } else {
                                QuestionDetailActivity.nav2((Activity) mContext, question.getId(), false);
                            }

                            Qanda.getInstance().sendLog(new MapBuilder().put("action", "ques_click")
                                    .put("questionId", question.getId())
                                    .put("position", position)
                                    .put("from", "index_ques")
                                    .put("from", isMyself(mUserId) ? "my_uc" : "ta_uc")
                                    .put("userid", mUserId).build());
                        } else {
                            QuestionDetailActivity.nav2((Activity) mContext, question.getId(), false);
                            Qanda.getInstance().sendLog(new MapBuilder().put("action", "ques_click")
                                    .put("questionId", question.getId())
                                    .put("position", position)
                                    .put("from", "index_ques")
                                    .build());
                        }

                    }
                }
            });
            mQuestionCardView.setOnReplyClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the question from the card's tag rather than the captured parameter. A
                    // missing tag makes the click a no-op.
                    Object obj = mQuestionCardView.getTag();
                    if (obj instanceof Question) {
                        ReplyQuestionActivity.nav2((Activity) mContext, 2,
                                ((Question) obj).getId());

                        if (mFragment instanceof MyAskFragment) {
                            Qanda.getInstance().sendLog(new MapBuilder().put("action", "answer_bar_click")
                                    .put("questionId", ((Question) obj).getId())
                                    .put("from", "index_ques")
                                    .build());
                        }
                    }
                }
            });
        }
    }

    private Context mContext;
    private Fragment mFragment;
    private String mUserId;
    // show logs collected while the fragment is not visible to the user
    private List<Map<String, ?>> mVisibleViewList = new ArrayList<Map<String, ?>>();

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Cards are built in code, not inflated, and take the adapter's context, not the parent's.
        return new SimpleQuestionCardViewHolder(mContext, new SimpleQuestionCardView(parent.getContext()));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Question answer = getItem(position);
        SimpleQuestionCardViewHolder questionCardViewHolder = (SimpleQuestionCardViewHolder) holder;
        questionCardViewHolder.render(answer, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only item cards carry a Question tag from render, so footers and untagged views are not
        // logged.
        Object obj = holder.itemView.getTag();
        if (obj instanceof Question) {
            // When the fragment is not visible to the user, the same entry is queued instead of
            // sent. Example: cards at adapter positions 0 to 3 attached off-screen leave four
            // entries in the list.
            if (mFragment.getUserVisibleHint()) {
                if (mFragment instanceof MyAskFragment) {
                    Qanda.getInstance().sendLog(new MapBuilder().
                            put("action", "ques_show").
                            put("questionId", ((Question) obj).getId()).
                            put("position", holder.getAdapterPosition()).
                            put("from", isMyself(mUserId) ? "my_uc" : "ta_uc").
                            put("userid", mUserId).
                            build());
                } else {
                    Qanda.getInstance().sendLog(new MapBuilder().
                            put("action", "ques_show").
                            put("questionId", ((Question) obj).getId()).
                            put("position", holder.getAdapterPosition()).build());
                }
            } else {
                if (mFragment instanceof MyAskFragment) {
                    mVisibleViewList.add(new MapBuilder().
                            put("action", "ques_show").
                            put("questionId", ((Question) obj).getId()).
                            put("position", holder.getAdapterPosition()).
                            put("from",isMyself(mUserId) ? "my_uc" : "ta_uc").
                            put("userid", mUserId).
                            build());
                } else {
                    mVisibleViewList.add(new MapBuilder().
                            put("action", "ques_show").
                            put("questionId", ((Question) obj).getId()).
                            put("position", holder.getAdapterPosition()).build());
                }
            }
        }
    }

    /**
     * True only when a user is logged in, has a non-null id, and that id equals uid. A null uid
     * gives false.
     */
    private boolean isMyself(String uid) {
        User user = Qanda.getInstance().getUser();
        return user != null && user.getUserid() != null && user.getUserid().equals(uid);
    }


    /**
     * Returns the live list itself, so callers see later additions and their changes reach the
     * adapter.
     */
    public List<Map<String, ?>> getVisibleViewList() {
        return mVisibleViewList;
    }
}
