/*
 * Drives a bottom toolbar with agree, comment and share buttons for one answer, which callers
 * attach as the view's tag. The agreed and not-agreed looks are two sibling containers, and
 * setAgreeState keeps exactly one visible; a click on the agree area checks which is visible to
 * choose between an unlike and a like request. Those requests run on the io scheduler, report back
 * on the main thread, update the tagged Answer's liked flag and count, then redraw through
 * setAgreeState and setAgreeCount. The subscriptions are kept so destroy can cancel pending
 * callbacks, while comment and share clicks are only forwarded to the listener.
 */
package com.youdao.qanda.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.BottomToolbarBinding;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.QandaUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom toolbar with agree, comment and share actions
 */
public class AgreeCommentShareView extends BindableFrameLayout<BottomToolbarBinding> {
    private OnAgreeCommentShareClickListener mOnAgreeCommentShareClickListener;
    /**
     * Kept so a new like click can cancel an animation that is still running.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * Each click replaces these fields, so destroy can cancel only the most recent like and unlike
     * requests.
     */
    private Subscription mUnlikeSubscription;
    private Subscription mLikeSubscription;

    public AgreeCommentShareView(Context context) {
        super(context);
        init();
    }

    public AgreeCommentShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AgreeCommentShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from each constructor after the superclass constructor has inflated the layout, so
     * binding is already set here.
     */
    private void init() {
        // agree container add onclick listener
        binding.agreeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps arriving too close together are dropped, and when checkLogin returns false
                // the click does nothing more.
                if (QandaUtil.isFastClick()) {
                    return;
                }
                if (!QandaUtil.checkLogin(getContext())) {
                    return;
                }
                // getTag here is this toolbar's tag, not the clicked child's, so the Answer must
                // be set on the toolbar itself.
                Object tag = getTag();
                // answer's id is needed by subsequent operations
                if (!(tag instanceof Answer)) {
                    return;
                }
                // remove like
                if (binding.agreedParent.getVisibility() == VISIBLE) {
                    // A visible agreed container means the answer is liked, so this branch sends
                    // an unlike; the UI changes only after a successful reply, so a failure just
                    // shows a toast.
                    mUnlikeSubscription = QandaRepository.getInstance().unlikeIt(((Answer) tag).getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SubResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(getContext(), "取消点赞失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(SubResult result) {
                                    // On success the count drops by one locally, e.g. 8 becomes 7,
                                    // instead of being reloaded from the server.
                                    if (result != null && result.isOk()) {
                                        Toast.makeText(getContext(), "取消点赞成功", Toast.LENGTH_SHORT).show();
                                        ((Answer) tag).setLiked(false);
                                        ((Answer) tag).setLike(((Answer) tag).getLike() - 1);
                                        // set ui state
                                        setAgreeState(false);
                                        setAgreeCount(((Answer) tag).getLike());
                                    } else {
                                        Toast.makeText(getContext(), "取消点赞失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    // The listener hears of the unlike right away, before the server answers, and
                    // is not told about a failure.
                    if (mOnAgreeCommentShareClickListener != null) {
                        mOnAgreeCommentShareClickListener.onAgree(v, false);
                    }
                }
                // like it
                else if (binding.agreeParent.getVisibility() == VISIBLE) {
                    // like anim
                    if (mObjectAnimator != null) {
                        // Cancelling the previous animation keeps two animators from scaling the
                        // same view at once.
                        mObjectAnimator.cancel();
                    }
                    // The liked look is shown before the request is sent; the error and non-ok
                    // paths below switch it back.
                    setAgreeState(true);
                    // scale up and scale down
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat( "scaleY", 1f, 1.5f, 1f);
                    // agreedParent, now visible, grows from scale 1 to 1.5 and back to 1 on both
                    // axes over 600 ms.
                    mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(binding.agreedParent, pvhX, pvhY);
                    mObjectAnimator.setDuration(600).start();

                    mLikeSubscription = QandaRepository.getInstance().likeIt(((Answer) tag).getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SubResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request restores the not-liked look but leaves the
                                    // Answer and count untouched, since they were never changed.
                                    Toast.makeText(getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                                    // set ui state
                                    setAgreeState(false);
                                }

                                @Override
                                public void onNext(SubResult result) {
                                    if (result != null && result.isOk()) {
                                        Toast.makeText(getContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                                        ((Answer) tag).setLiked(true);
                                        ((Answer) tag).setLike(((Answer) tag).getLike() + 1);
                                        // set ui state
                                        setAgreeState(true);
                                        setAgreeCount(((Answer) tag).getLike());
                                    } else {
                                        Toast.makeText(getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                                        // set ui state
                                        setAgreeState(false);

                                    }
                                }
                            });
                    // As with unlike, the listener is told immediately with agree true, so it
                    // cannot rely on the request having succeeded.
                    if (mOnAgreeCommentShareClickListener != null) {
                        mOnAgreeCommentShareClickListener.onAgree(v, true);
                    }
                }
            }
        });

        // comment container add onclick listener
        binding.commentParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comment and share taps use the same double-tap guard but send no request; they
                // only call the listener if one is set.
                if (QandaUtil.isFastClick()) {
                    return;
                }
                if (mOnAgreeCommentShareClickListener != null) {
                    mOnAgreeCommentShareClickListener.onComment(v);
                }
            }
        });

        // share container add onclick listener
        binding.shareParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QandaUtil.isFastClick()) {
                    return;
                }
                if (mOnAgreeCommentShareClickListener != null) {
                    mOnAgreeCommentShareClickListener.onShare(v);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_toolbar;
    }

    public void setOnAgreeCommentShareClickListener(OnAgreeCommentShareClickListener l) {
        this.mOnAgreeCommentShareClickListener = l;
    }

    /**
     * set agree count
     *
     * @param count
     */
    public void setAgreeCount(int count) {
        // Both labels get the same number because either container may be the visible one.
        binding.agreeText.setText(count + "");
        binding.agreedText.setText(count + "");
    }

    /**
     * set comment count
     *
     * @param count
     */
    public void setCommentCount(int count) {
        binding.commentText.setText(count + "");
    }

    /**
     * get answer comment count
     *
     * @return
     */
    public int getCommentCount() {
        // Reads the count back from the label text, e.g. '12' gives 12; any failure, such as a
        // non-numeric label or label text that is not a String, yields 0.
        int count = 0;
        try {
            count = Integer.valueOf((String) binding.commentText.getText());
        } catch (Throwable t) {
        }
        return count;
    }

    /**
     * set ui state
     *
     * @param agreed true:agreed state false:agree state
     */
    public void setAgreeState(boolean agreed) {
        // Exactly one of the two containers is visible after this call, which is the state the
        // agree click handler relies on.
        if (agreed) {
            binding.agreedParent.setVisibility(VISIBLE);
            binding.agreeParent.setVisibility(GONE);
        } else {
            binding.agreedParent.setVisibility(GONE);
            binding.agreeParent.setVisibility(VISIBLE);
        }

    }

    public void destroy() {
        // After unsubscribing, a reply arriving later no longer updates the Answer or the toolbar
        // or shows a toast.
        if (mUnlikeSubscription != null) {
            mUnlikeSubscription.unsubscribe();
        }
        if (mLikeSubscription != null) {
            mLikeSubscription.unsubscribe();
        }
    }

    public interface OnAgreeCommentShareClickListener {
        void onAgree(View v, boolean agree); // true:agreed state|agreed! animation
                                             // false:agree state|cancel agree

        void onComment(View v);

        void onShare(View v);
    }

}
