/*
 * Lists users who can be invited to answer a question; each row has an invite button that sends a
 * request through QandaRepository and switches the row to an "invited" state on success. setPostId
 * needs a value before rows are clicked, since both the invite request and its log use mPostId. An
 * entry whose user id equals a fixed marker string is drawn as a "more" tile whose container click
 * goes to the setMoreInviteListener listener. Ordinary rows send container clicks to the
 * setOnCardListener listener, with the User as the view's tag.
 */
package com.youdao.qanda.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewRecommentUserItemBinding;
import com.youdao.qanda.entity.InviteUserResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.MapBuilder;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Header and item share the type T; no header hooks are overridden here, so only items are bound.
 */
public class RecommendUserAdapter<V extends ViewDataBinding, T extends User> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T> {

    private View.OnClickListener mOnClickListener;
    private String mPostId;
    private View.OnClickListener mOnCardListener;

    @Override
    protected DataBoundViewHolder<V> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; the raw DataBoundViewHolder constructor skips
        // the generic check.
        V binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()),R.layout.view_recomment_user_item, parent, false);
        return new DataBoundViewHolder(binding);
    }

    public void setMoreInviteListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public void setOnCardListener(View.OnClickListener l) {
        this.mOnCardListener = l;
    }

    public void setPostId(String postId) {
        this.mPostId = postId;
    }

    @Override
    protected void onBindItemViewHolder(DataBoundViewHolder<V> holder, int position) {
        // The cast holds because view_recomment_user_item is the only layout inflated for this
        // adapter.
        final ViewRecommentUserItemBinding binding = (ViewRecommentUserItemBinding) holder.binding;
        final User user = getItem(position);
        // placeholder entry that opens the "more" card
        if ("____@@@@@@@@1024#####%%%%$$$$____AA".equals(user.getUserid())) {
            binding.moreContainer.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the marker tile the same size as ordinary rows.
            binding.avatar.setVisibility(View.INVISIBLE);
            binding.name.setVisibility(View.INVISIBLE);
            binding.desc.setVisibility(View.INVISIBLE);
            binding.inviteContainer.setVisibility(View.INVISIBLE);
            binding.container.setOnClickListener(mOnClickListener);
        } else {
            binding.invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "wenda_invite")
                    .put("questionId", mPostId).build());

                    // The request runs on the io scheduler and results come back on the main
                    // thread, so the Toasts and visibility changes below run on the UI thread.
                    QandaRepository.getInstance().inviteUserAnswer(user.getUserid(), mPostId)
                            .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<InviteUserResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Any stream error gives the generic "邀请失败" (invite failed) Toast.
                            Toast.makeText(v.getContext(), "邀请失败", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(InviteUserResult inviteUserResult) {
                            // Code 0 is success, 11 shows the server message as it is, and any
                            // other code shows the message if present, else the "邀请失败" (invite
                            // failed) fallback.
                            int code = inviteUserResult.getError();

                            //邀请成功
                            if (code == 0) {
                                Toast.makeText(v.getContext(), "邀请成功", Toast.LENGTH_LONG).show();
                                // The holder may have been rebound to another user before the
                                // reply arrived, so the views change only if the container's tag
                                // is still this exact User. The flag below is set regardless, so a
                                // later bind shows the invited state.
                                if (binding.container.getTag() == user) {
                                    binding.invite.setVisibility(View.GONE);
                                    binding.invited.setVisibility(View.VISIBLE);
                                }
                                user.setInvite(true);
                            } else if (code == 11) {
                                Toast.makeText(v.getContext(), inviteUserResult.getMsg(), Toast.LENGTH_LONG).show();
                            } else {
                                if (!TextUtils.isEmpty(inviteUserResult.getMsg())) {
                                    Toast.makeText(v.getContext(), inviteUserResult.getMsg(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(v.getContext(), "邀请失败", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            });
            // Restores the parts a recycled holder may have hidden while it showed the marker
            // tile.
            binding.avatar.setVisibility(View.VISIBLE);
            binding.name.setVisibility(View.VISIBLE);
            binding.desc.setVisibility(View.VISIBLE);
            binding.inviteContainer.setVisibility(View.VISIBLE);

            binding.moreContainer.setVisibility(View.GONE);

            Glide.with(binding.getRoot().getContext()).load(user.getAvatar()).into(binding.avatar);
            binding.name.setText(user.getNickname());
            binding.desc.setText(user.getIntro());

            // The invite flag picks which of the two buttons shows, and both are set because
            // holders are recycled.
            if (!user.isInvite()) {
                binding.invite.setVisibility(View.VISIBLE);
                binding.invited.setVisibility(View.GONE);
            } else {
                binding.invited.setVisibility(View.VISIBLE);
                binding.invite.setVisibility(View.GONE);
            }


            // The tag passes the User to mOnCardListener and is also what the invite reply
            // compares against.
            binding.container.setTag(user);
            binding.container.setOnClickListener(mOnCardListener);
        }
    }
}
