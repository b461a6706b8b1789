/*
 * Display-only list of users, using the same row layout as the invite list. Each row shows avatar,
 * nickname and intro, and one of two views chosen by user.isInvite(). No click handling is
 * attached to the rows.
 */
package com.youdao.qanda.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewMoreInviteItemBinding;
import com.youdao.qanda.entity.User;

public class MyAskedQuestionAdapter<V extends ViewDataBinding, T extends User> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T> {
    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mOnCardListener;

    @Override
    protected DataBoundViewHolder<V> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        V v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.view_more_invite_item, parent, false);
        return new DataBoundViewHolder<>(v);
    }

    public void setMoreInviteListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setOnCardListener(View.OnClickListener onClickListener) {
        this.mOnCardListener = onClickListener;
    }

    @Override
    protected void onBindItemViewHolder(DataBoundViewHolder<V> holder, int position) {
        // Cast is required: the row layout inflated above produces a ViewMoreInviteItemBinding.
        final ViewMoreInviteItemBinding binding = (ViewMoreInviteItemBinding) holder.binding;
        final User user = getItem(position);
        Glide.with(binding.getRoot().getContext()).load(user.getAvatar()).into(binding.avatar);
        binding.nickname.setText(user.getNickname());
        binding.intro.setText(user.getIntro());
        // Both branches set both views, so recycled holders show the current user's state.
        if (user.isInvite()) {
            binding.concernedIssues.setVisibility(View.VISIBLE);
            binding.unconcernedIssues.setVisibility(View.GONE);

        } else {
            binding.concernedIssues.setVisibility(View.GONE);
            binding.unconcernedIssues.setVisibility(View.VISIBLE);
        }
    }

}
