/*
 * Shows a list of User records, each in a MyFocusUserView card built in code rather than inflated
 * from a layout. Binding fetches the User for the position from LoadMoreAdapter and hands it to
 * the holder's render. render fills the card and wires its click to open that user's personal
 * center.
 */
package com.youdao.dict.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.widget.MyFocusUserView;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;

public class MyFocusUserAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, Void, User> {

    private Context mContext;

    public MyFocusUserAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The card is built with the parent's context, while the holder keeps the adapter's
        // context for navigation.
        return new MyConcernedQuestionViewHolder(mContext, new MyFocusUserView(parent.getContext()));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = getItem(position);
        MyConcernedQuestionViewHolder questionCardViewHolder = (MyConcernedQuestionViewHolder)holder;
        questionCardViewHolder.render(user, position);
    }

    public static class MyConcernedQuestionViewHolder extends RecyclerView.ViewHolder {

        private MyFocusUserView mMyFocusUserView;
        private Context mContext;

        public MyConcernedQuestionViewHolder(Context context, MyFocusUserView itemView) {
            super(itemView);
            this.mContext = context;
            this.mMyFocusUserView = itemView;
        }

        public void render(final User user, int position) {
            // A user with an empty or null id hides the card; both branches set visibility so that
            // a recycled card does not stay hidden.
            if (TextUtils.isEmpty(user.getUserid())) {
                mMyFocusUserView.setVisibility(View.GONE);
            } else {
                mMyFocusUserView.setVisibility(View.VISIBLE);
            }
            mMyFocusUserView.setTag(user);
            mMyFocusUserView.setFollowed(user.getFo());
            mMyFocusUserView.setAvatar(user.getAvatar());
            mMyFocusUserView.setNickName(user.getNickname());
            mMyFocusUserView.setIntro(user.getIntro());
            mMyFocusUserView.setOnCardClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only when the adapter was given an Activity context;
                    // otherwise the click does nothing.
                    if (mContext instanceof Activity) {
                        Qanda.getInstance().gotoPersonalCenter(mContext, user);
                    }
                }
            });
        }

    }
}
