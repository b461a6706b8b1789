/*
 * Lists users who can be invited to answer one question. An invite is sent when the invite button
 * on a row is tapped. Each row shows the user's avatar, nickname and intro, plus either the invite
 * button or an "already invited" view, chosen from user.isInvite(). A tap logs the action, sends
 * the request on an IO thread and handles the reply on the main thread. On success, the user
 * object is marked invited so later binds keep the new state.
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
import com.youdao.qanda.databinding.ViewMoreInviteItemBinding;
import com.youdao.qanda.entity.InviteUserResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.MapBuilder;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoreInviteAdapter<V extends ViewDataBinding, T extends User> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T> {
    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mOnCardListener;
    /**
     * Question id sent with each invite and log entry. It is read when the button is tapped, so it
     * is null if setPostId was never called.
     */
    private String mPostId;

    public void setPostId(String postId) {
        this.mPostId = postId;
    }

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
        // Tags the button with the row's user. The async reply below can then tell whether this
        // recycled holder still shows the same user.
        binding.unconcernedIssues.setTag(user);
        binding.questionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Qanda.getInstance().gotoPersonalCenter(v.getContext(), user);
            }
        });
        binding.unconcernedIssues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Qanda.getInstance().sendLog(new MapBuilder().
                        put("action", "wenda_invite").
                        put("questionId", mPostId).build());
                // The request runs on Schedulers.io(). Toasts and view changes happen in the
                // callbacks on the main thread.
                QandaRepository.getInstance().inviteUserAnswer(user.getUserid(),mPostId)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<InviteUserResult>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Toast.makeText(v.getContext(), "邀请失败", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onNext(InviteUserResult inviteUserResult) {
                                // An error code of 0 means success. Any other code shows the
                                // server's message, or a generic "invite failed" toast when that
                                // message is empty.
                                int code = inviteUserResult.getError();
                                if (code == 0) {
                                    Toast.makeText(v.getContext(), "邀请成功", Toast.LENGTH_LONG).show();
                                    // If the holder has been rebound to another user since the
                                    // tap, its views are left alone. setInvite below still makes
                                    // that user's row show as invited when it is bound again.
                                    if (binding.unconcernedIssues.getTag() == user) {
                                        binding.unconcernedIssues.setVisibility(View.GONE);
                                        binding.concernedIssues.setVisibility(View.VISIBLE);
                                    }
                                    user.setInvite(true);
                                } else {
                                    if(!TextUtils.isEmpty(inviteUserResult.getMsg())){
                                        Toast.makeText(v.getContext(), inviteUserResult.getMsg(), Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(v.getContext(), "邀请失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
            }
        });
        // Visibility is set on every bind, so a recycled holder never keeps the previous user's
        // button state.
        if (user.isInvite()) {
            binding.concernedIssues.setVisibility(View.VISIBLE);
            binding.unconcernedIssues.setVisibility(View.GONE);

        } else {
            binding.concernedIssues.setVisibility(View.GONE);
            binding.unconcernedIssues.setVisibility(View.VISIBLE);
        }
    }

}
