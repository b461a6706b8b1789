/*
 * Shows one user card with an avatar, nickname, intro and a follow toggle, and acts on the user
 * stored in the view's tag. The setters fill the bound views directly. The two toggle buttons send
 * a follow or unfollow request off the main thread, then show a toast on the main thread and pass
 * the outcome to setFollowed. setFollowed keeps the buttons and the tagged User's flag in step, so
 * the tag must hold a User before a tap does anything.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.youdao.dict.R;
import com.youdao.dict.databinding.ViewMyFocusUserBinding;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.widget.BindableRelativeLayout;
import com.youdao.ydmaterial.utils.Utils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFocusUserView extends BindableRelativeLayout<ViewMyFocusUserBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_focus_user;
    }

    public MyFocusUserView(Context context) {
        // The shorter constructors pass null attributes and style 0 down to the three-argument
        // constructor, which is the only one that runs setupView.
        this(context, null);
    }

    public MyFocusUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFocusUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setupView reads binding, so it runs only after the superclass constructor has returned.
        setupView();
    }

    private void setupView() {
        // This button is shown while not followed, so it sends a follow request.
        binding.unconcernedIssues.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A quick repeat tap or a missing login drops the click before any request
                        // is made.
                        if (QandaUtil.isFastClick()) {
                            return;
                        }
                        if (!QandaUtil.checkLogin(getContext())) {
                            return;
                        }
                        // The user is read from the tag at click time, so retagging the view
                        // changes which user the next tap affects; any other tag makes the tap do
                        // nothing.
                        final Object tag = getTag();
                        if (tag instanceof User) {
                            final User user = (User) tag;
                            // The request runs on the io scheduler and its result arrives on the
                            // main thread, where the toasts and view changes are allowed.
                            QandaRepository.getInstance().followSomeBody(user.getUserid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure the card goes back to not-followed, the state
                                        // it had before the tap.
                                        Toast.makeText(v.getContext(), R.string.follow_fail,
                                                Toast.LENGTH_LONG).show();
                                        setFollowed(false);
                                    }

                                    @Override
                                    public void onNext(SubResult subResult) {
                                        // A null result or one that is not OK counts as a failure,
                                        // the same as onError.
                                        if (subResult != null && subResult.isOk()) {
                                            Toast.makeText(v.getContext(),
                                                    R.string.follow_success,
                                                    Toast.LENGTH_LONG).show();
                                            setFollowed(true);
                                        } else {
                                            Toast.makeText(v.getContext(),
                                                    R.string.follow_fail,
                                                    Toast.LENGTH_LONG).show();
                                            setFollowed(false);
                                        }
                                    }
                                });
                        }
                    }
                }
        );

        binding.concernedIssues.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (QandaUtil.isFastClick()) {
                            return;
                        }
                        if (!QandaUtil.checkLogin(getContext())) {
                            return;
                        }
                        final Object tag = getTag();
                        if (tag instanceof User) {
                            final User user = (User) tag;
                            // Mirrors the follow path: success shows not-followed, while a failed
                            // or rejected request puts the card back to followed.
                            QandaRepository.getInstance().unfollowSomeBody(user.getUserid())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(v.getContext(),
                                                R.string.cancel_follow_fail,
                                                Toast.LENGTH_LONG).show();
                                        setFollowed(true);
                                    }

                                    @Override
                                    public void onNext(SubResult subResult) {
                                        if (subResult != null && subResult.isOk()) {
                                            Toast.makeText(v.getContext(),
                                                    R.string.cancel_follow_success,
                                                    Toast.LENGTH_LONG).show();
                                            setFollowed(false);
                                        } else {
                                            Toast.makeText(v.getContext(),
                                                    R.string.cancel_follow_fail,
                                                    Toast.LENGTH_LONG).show();
                                            setFollowed(true);
                                        }
                                    }
                                });
                        }
                    }
                }
        );
    }

    /**
     * Writes the flag into the tagged User first, so a later read of the tag matches the screen,
     * then shows one of the two buttons and makes their container visible.
     */
    public void setFollowed(boolean isFollowed) {
        final Object tag = getTag();
        if (tag instanceof User) {
            User user = (User) tag;
            user.setFo(isFollowed);
        }
        if (isFollowed) {
            binding.concernedIssues.setVisibility(VISIBLE);
            binding.unconcernedIssues.setVisibility(GONE);
        } else {
            binding.concernedIssues.setVisibility(GONE);
            binding.unconcernedIssues.setVisibility(VISIBLE);
        }
        binding.followContainer.setVisibility(VISIBLE);
    }

    public void setAvatar(String url) {
        Glide.with(getContext())
            .load(url)
            .into(binding.avatar);
    }

    public void setNickName(String nickname) {
        binding.nickname.setText(nickname);
    }

    public void setIntro(String intro) {
        binding.intro.setText(intro);
    }

    /**
     * Converts dp to pixels and edits the existing layout params in place. The cast needs the
     * parent to use RelativeLayout params, and when there are no params yet the call changes
     * nothing.
     */
    public void setMarginTop(int topDp) {
        final int marginTop = Utils.dip2px(getContext(), topDp);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            lp.topMargin = marginTop;
        }
    }

    /**
     * Only the question container gets this listener, not the whole card or the follow buttons.
     */
    public void setOnCardClick(View.OnClickListener clickListener) {
        binding.questionContainer.setOnClickListener(clickListener);
    }

    public void setCardViewBackground(int resId) {
        binding.cardView.setBackgroundResource(resId);
    }
}
