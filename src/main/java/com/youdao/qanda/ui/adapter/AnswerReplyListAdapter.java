/*
 * Displays a comment list in which title rows and reply rows share one `Reply` list, each row type
 * chosen from flags on the `Reply` itself. `getItemViewType` maps those flags to view type codes.
 * `onCreateItemViewHolder` builds either a `ListTitleView` or an `AnswerReplyView` for each code.
 * `ReplyViewHolder.render` fills whichever view it was given. The insert methods edit the list in
 * place. They look up the recent-title row, raise its count and put the new reply directly after
 * it, then refresh the whole list.
 */
package com.youdao.qanda.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.entity.Reply;
import com.youdao.qanda.widget.AnswerReplyView;
import com.youdao.qanda.widget.ListTitleView;

public class AnswerReplyListAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, Void, Reply> {

    /**
     * Handed to each `ReplyViewHolder` when it is constructed, so a listener set after holders
     * exist does not reach those holders.
     */
    private AnswerReplyView.OnAgreeCommentListener mOnAgreeCommentListener;

    @Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;

        // These codes are the ones `getItemViewType` assigns. Title rows start with a count of 0,
        // and `render` later sets the real count from the `Reply`.
        if (viewType == 10001) {
            ListTitleView listTitleView = new ListTitleView(parent.getContext());
            listTitleView.setTitle("热门评论");
            listTitleView.setCount(0);
            view = listTitleView;
        }
        else if (viewType == 10003) {
            ListTitleView listTitleView = new ListTitleView(parent.getContext());
            listTitleView.setTitle("最新评论");
            listTitleView.setCount(0);
            view = listTitleView;
        }
        // normal item
        else {
            // Also reached for type -1, which `getItemViewType` leaves in place when the reply is
            // null or matches none of the three flags.
            view = new AnswerReplyView(parent.getContext());
        }

        return new ReplyViewHolder(view, mOnAgreeCommentListener);
    }

    @Override public int getItemViewType(int position) {
        // The base class decides header, footer and other non-item types. Only its -1 result for a
        // real item is refined here.
        int ret = super.getItemViewType(position);
        // -1 marks a real list item
        if (ret == -1) {
            Reply reply = getItem(position);
            if (reply != null) {
                if (reply.isHotReplyTitle()) {
                    ret = 10001;
                }
                else if (reply.isRecentReplyTitle()) {
                    ret = 10003;
                }
                else if (reply.isNormalItem()) {
                    ret = 10002;
                }
            }
        }
        return ret;
    }

    @Override protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Reply reply = getItem(position);

        // Every holder this adapter creates is a `ReplyViewHolder`, whatever its view type.
        ReplyViewHolder answerViewHolder = (ReplyViewHolder) holder;
        answerViewHolder.render(reply);
    }


    public void setOnAgreeCommentListener (AnswerReplyView.OnAgreeCommentListener l) {
        this.mOnAgreeCommentListener = l;
    }

    /**
     * Puts a freshly posted reply at the top of the recent section and raises that section's
     * count.
     */
    public void insertNewItem (Reply insertReply) {

        int realSize = getRealSize();

        // On an empty list, a recent-title row with count 1 and the reply are added. The loop
        // below then runs zero times, because `realSize` is still 0.
        if (realSize < 1) {
            Reply recentTitleReply = Reply.makeRecentTitleItem(1);
            addItem(0, recentTitleReply);
            addItem(1, insertReply);

            notifyDataSetChanged();
        }

        // The reply goes right after the first recent-title row. For [hotTitle, r1,
        // recentTitle(3), r2], the title's count becomes 4 and the reply lands at index 3. If no
        // recent-title row exists, nothing is inserted.
        for (int i = 0; i < realSize; i++) {
            Reply reply = getRealItem(i);
            if (reply.isRecentReplyTitle()) {
                int replyCount = reply.getReplyCount();
                reply.setReplyCount(replyCount + 1);

                addItem(i + 1, insertReply);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the real index of the first recent-title row, or 0 when the list is empty or has no
     * such row. For [hotTitle, r1, recentTitle, r2] it returns 2.
     */
    public int getNewestReplyPosition () {

        int realSize = getRealSize();
        if (realSize >= 1) {
            for (int i = 0; i < realSize; i++) {
                Reply reply = getRealItem(i);
                if (reply.isRecentReplyTitle()) {
                    return i;
                }
            }
            return 0;
        }

        return 0;
    }

    /**
     * Inserts a reply to an existing reply. Null arguments and a list without a recent-title row
     * leave everything unchanged, including `preReply`'s count.
     */
    public void insertReplyItem (Reply preReply, Reply insertReply) {

        if (preReply == null || insertReply == null) return;

        int realSize = getRealSize();

        for (int i = 0; i < realSize; i++) {
            Reply reply = getRealItem(i);
            if (reply.isRecentReplyTitle()) {
                int replyCount = reply.getReplyCount();
                reply.setReplyCount(replyCount + 1);

                int ansCount = preReply.getAnswer();
                preReply.setAnswer(ansCount + 1);

                // A copy of `preReply` with its own `replied` cleared becomes the quoted reply, so
                // the quote carries no nested quote. Its reply count is one higher than
                // `preReply`'s.
                Reply rep = new Reply();
                rep.setReplied(null);
                rep.setId(preReply.getId());
                rep.setReplyCount(preReply.getReplyCount() + 1);
                rep.setContent(preReply.getContent());
                rep.setCreatetime(preReply.getCreatetime());
                rep.setPostId(preReply.getPostId());
                rep.setLike(preReply.getLike());
                rep.setReplyTo(preReply.getReplyTo());
                rep.setUser(preReply.getUser());
                rep.setUserid(preReply.getUserid());


                insertReply.setReplied(rep);

                addItem(i + 1, insertReply);
                notifyDataSetChanged();
                break;
            }
       }
    }


    public static class ReplyViewHolder extends RecyclerView.ViewHolder {

        private View mAnswerReplyView;
        private AnswerReplyView.OnAgreeCommentListener mOnAgreeCommentListener;

        public ReplyViewHolder (View itemView, AnswerReplyView.OnAgreeCommentListener l) {
            super(itemView);
            mAnswerReplyView = itemView;
            mOnAgreeCommentListener = l;
        }

        /**
         * The view's class matches the flags checked here because `getItemViewType` used the same
         * flags to choose it. A reply with no matching flag leaves the view unchanged.
         */
        public void render (Reply reply) {
            if (reply == null) {
                return;
            }

            if (reply.isNormalItem()) {
                AnswerReplyView answerReplyView = (AnswerReplyView) mAnswerReplyView;

                answerReplyView.setAvatarTag(reply.getUser());
                answerReplyView.setAgreeTag(reply);
                answerReplyView.setCommentTag(reply);

                answerReplyView.setOnAgreeCommentListener(this.mOnAgreeCommentListener);

                // Holders are recycled, so a quote shown for an earlier reply must be hidden
                // before the quote is shown again only when this reply has one.
                answerReplyView.hideRepliedView();

                answerReplyView.setAvatar(reply.getUser().getAvatar());
                answerReplyView.setNickname(reply.getUser().getNickname());

                answerReplyView.setAgreeCount(reply.getLike());
                answerReplyView.setCommentCount(reply.getAnswer());

                answerReplyView.setPublishTime(reply.getCreatetime());
                answerReplyView.setReplyContent(reply);

                answerReplyView.setAgreed(reply.getLiked());

                if (reply.getReplied() != null) {
                    answerReplyView.showRepliedView();
                    answerReplyView.setRepliedNickname(reply.getReplied().getUser().getNickname());
                    answerReplyView.setRepliedContent(reply.getReplied());
                }
            }
            else if (reply.isRecentReplyTitle()) {
                // Title text was fixed when the view was created; binding only updates the count.
                ListTitleView listTitleView = (ListTitleView) mAnswerReplyView;
                listTitleView.setCount(reply.getReplyCount());
            }
            else if (reply.isHotReplyTitle()) {
                ListTitleView listTitleView = (ListTitleView) mAnswerReplyView;
                listTitleView.setCount(reply.getReplyCount());
            }
        }

    }

}
