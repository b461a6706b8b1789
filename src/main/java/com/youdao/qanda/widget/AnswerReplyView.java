/*
 * Renders one reply in a Q&A thread: the reply's text and first image, an optional quoted
 * replied-to post, the author's avatar, nickname and publish time, and the like and comment
 * counts. Callers fill it through the setters, and several of them store objects as view tags: the
 * Reply on agreeText, the User on the avatar and the quoted image URL on repliedImg. The click
 * handlers installed by init read these tags later, so the matching setters must run before taps
 * do anything. A like tap logs the action, calls QandaRepository on the io scheduler and updates
 * the Reply and the labels on the main thread; destroy unsubscribes those requests. Whether text
 * is collapsed is decided after layout by one-shot global layout listeners.
 */
package com.youdao.qanda.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewAnswerReplyBinding;
import com.youdao.qanda.entity.Reply;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.utils.DateTimeUtils;
import com.youdao.qanda.utils.HtmlUtils;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AnswerReplyView extends BindableRelativeLayout<ViewAnswerReplyBinding> {
    private static final String TAG = AnswerReplyView.class.getSimpleName();
    /**
     * Link text appended to the quoted reply when it has an image; also searched for in the
     * truncated text to see whether the link survived truncation.
     */
    private static final String IMG_TIPS = "[查看图片]";

    private OnAgreeCommentListener mOnAgreeCommentListener;
    /**
     * Kept so that a new like tap can cancel a pop animation that is still running before starting
     * another.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * mLikeSubscription is assigned the unlike request and mUnLikeSubscription the like request;
     * each holds only the most recent one, and destroy unsubscribes both.
     */
    private Subscription mLikeSubscription;
    private Subscription mUnLikeSubscription;

    /**
     * Last Reply given to setReplyContent; the avatar click reads its post id for logging, or uses
     * "-1" while it is still null.
     */
    private Reply mReply;

    public AnswerReplyView(Context context) {
        this(context, null);
    }

    public AnswerReplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; init reads binding, so it must run only after the superclass
     * constructor has returned.
     */
    public AnswerReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_answer_reply;
    }

    private void init() {
        binding.agreeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps, so a double tap cannot fire two like or unlike
                // requests.
                if (QandaUtil.isFastClick()) {
                    return;
                }

                // A user who is not logged in gets no request and no state change.
                if (!QandaUtil.checkLogin(AnswerReplyView.this.getContext())) {
                    return;
                }

                // The Reply comes from agreeText's tag, set by setAgreeTag; without it the tap
                // passes the checks above and then does nothing.
                Object tag = binding.agreeText.getTag();
                if (tag instanceof Reply) {
                    final Reply reply = (Reply) tag;
                    // The liked state is read from view visibility as set by setAgreed: a visible
                    // agreeParent means liked, so this tap unlikes.
                    if (binding.agreeParent.getVisibility() == View.VISIBLE) {
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "unvote_like")
                                .put("id", reply.getId())
                                .put("from", "reply")
                                .build());
                        // Unlike is not optimistic: the UI changes only after the server answers
                        // ok. The count is then decremented locally, for example 5 becomes 4, and
                        // both count labels are rewritten. An error leaves the state unchanged.
                        mLikeSubscription = QandaRepository.getInstance().unlikeIt(reply.getId())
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
                                    public void onNext(SubResult resultInfo) {
                                        if (resultInfo != null && resultInfo.isOk()) {
                                            Toast.makeText(getContext(), "取消点赞成功", Toast.LENGTH_SHORT).show();
                                            reply.setLiked(false);
                                            reply.setLike(reply.getLike() - 1);
                                            setAgreed(false);
                                            setAgreeCount(reply.getLike());
                                        } else {
                                            Toast.makeText(getContext(), "取消点赞失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else if (binding.noAgreeParent.getVisibility() == View.VISIBLE) {
                        // Like is optimistic, so the previous pop animation is stopped first to
                        // keep two animators from scaling the same view.
                        if (mObjectAnimator != null) {
                            mObjectAnimator.cancel();
                        }

                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "vote_like")
                                .put("id", reply.getId())
                                .put("from", "reply")
                                .build());

                        // Shown as liked before the request so that agreeParent is visible while
                        // it animates; onError or a non-ok result reverts it with
                        // setAgreed(false). The count changes only on success.
                        setAgreed(true);
                        // Pops the liked icon from 1x to 1.5x and back on both axes over 600 ms.
                        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
                        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);

                        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(binding.agreeParent, scaleX, scaleY);
                        mObjectAnimator.setDuration(600).start();
                        mUnLikeSubscription = QandaRepository.getInstance().likeIt(reply.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<SubResult>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                                        setAgreed(false);
                                    }

                                    @Override
                                    public void onNext(SubResult resultInfo) {
                                        if (resultInfo != null && resultInfo.isOk()) {
                                            Toast.makeText(getContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                                            reply.setLiked(true);
                                            // The like count is incremented locally rather than
                                            // refetched, for example 5 becomes 6.
                                            reply.setLike(reply.getLike() + 1);
                                            setAgreed(true);
                                            setAgreeCount(reply.getLike());
                                        } else {
                                            Toast.makeText(getContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                                            setAgreed(false);
                                        }
                                    }
                                });
                    }
                }
            }
        });

        binding.commentParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the commentText view to the listener, whose tag was set by setCommentTag;
                // with no listener the tap is ignored.
                if (mOnAgreeCommentListener != null) {
                    mOnAgreeCommentListener.onComment(binding.commentText);
                }
            }
        });

        binding.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The User is stored under R.id.holder by setAvatarTag; without it the tap neither
                // navigates nor logs.
                Object tag = binding.avatar.getTag(R.id.holder);
                if (tag instanceof User) {
                    Qanda.getInstance().gotoPersonalCenter(getContext(), (User) tag);
                    String postId = "-1";
                    if (mReply != null) {
                        postId = mReply.getPostId();
                    }
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "uc_click")
                            .put("answerId", postId)
                            .put("from", "comment_detail")
                            .build());
                }
            }
        });
    }

    /**
     * Stores the reply, shows its first embedded image with rounded corners and fills both the
     * collapsed and expanded text views with the plain text. After layout it decides whether to
     * offer an expand toggle. With empty or null content, every view is left as it was before the
     * call.
     */
    public void setReplyContent(final Reply reply) {
        mReply = reply;
        String replyContent = reply.getContent();
        if (!TextUtils.isEmpty(replyContent)) {
            // The image list is captured by the expand click handler below, which uses it to
            // decide whether to show replyImg.
            final List<String> srcs = HtmlUtils.getDataImgs(replyContent);

            if (srcs.size() > 0) {
                String src = srcs.get(0);
                // Loads as a Bitmap so that setResource can wrap it in a RoundedBitmapDrawable
                // with 2 dp corners instead of showing it square.
                Glide.with(getContext()).load(src).asBitmap().into(new BitmapImageViewTarget(binding.replyImg) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(QandaUtil.convertDpToPixel(getContext(), 2));
                        binding.replyImg.setImageDrawable(circularBitmapDrawable);
                    }
                });
                binding.replyImg.setVisibility(View.VISIBLE);
            } else {
                binding.replyImg.setVisibility(View.GONE);
            }
            // Image tags are removed before the HTML is converted to text, so image markup never
            // reaches the text views.
            replyContent = HtmlUtils.replaceImg(replyContent, "");

            String finalContent = HtmlUtils.html2text(replyContent);
            // For an image-only reply the text is empty, so both text views are hidden rather than
            // left as blank space.
            if (TextUtils.isEmpty(finalContent)) {
                binding.replyText.setText("");
                binding.replyTextExpanded.setText("");
                binding.replyText.setVisibility(GONE);
                binding.replyTextExpanded.setVisibility(GONE);
            } else {
                binding.replyText.setVisibility(VISIBLE);
                binding.replyTextExpanded.setVisibility(View.GONE);
                binding.replyText.setText(finalContent);
                binding.replyTextExpanded.setText(finalContent);
            }

            // Kept hidden until the layout pass below shows whether the collapsed text was
            // truncated.
            binding.replyExpandArrowContainer.setVisibility(GONE);

            // Line count and ellipsis are only known after layout. The listener removes itself
            // first so it runs once per call, and each call adds a fresh listener.
            ViewTreeObserver vto = binding.replyText.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.replyText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Layout l = binding.replyText.getLayout();
                    if (l != null) {
                        int lines = l.getLineCount();
                        // Truncation is detected by ellipsized characters on the last laid-out
                        // line. If there are none, the full text fits and no toggle is offered.
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            binding.replyExpandArrowText.setText("展开更多");
                            binding.replyExpandArrowIcon.setVisibility(View.VISIBLE);
                            binding.replyExpandArrowContainer.setVisibility(View.VISIBLE);
                        } else {
                            binding.replyExpandArrowContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // The expand icon's visibility is the toggle state: visible means collapsed. Expanding
            // swaps in replyTextExpanded, shows replyImg only when the first image source is
            // non-empty, and records setImgOpened(true). Collapsing leaves replyImg as it is.
            binding.replyExpandArrowContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding.replyExpandArrowIcon.getVisibility() == View.VISIBLE) {
                        binding.replyExpandArrowIcon.setVisibility(View.GONE);
                        binding.replyExpandArrowText.setText("收起");
                        binding.replyTextExpanded.setVisibility(View.VISIBLE);
                        binding.replyText.setVisibility(View.GONE);
                        if (srcs.size() > 0) {
                            String src = srcs.get(0);
                            if (!TextUtils.isEmpty(src)) {
                                binding.replyImg.setVisibility(View.VISIBLE);
                            } else {
                                binding.replyImg.setVisibility(View.GONE);
                            }
                        } else {
                            binding.replyImg.setVisibility(View.GONE);
                        }

                        reply.setImgOpened(true);
                    } else {
                        binding.replyExpandArrowText.setText("展开更多");
                        binding.replyExpandArrowIcon.setVisibility(View.VISIBLE);
                        binding.replyTextExpanded.setVisibility(View.GONE);
                        binding.replyText.setVisibility(View.VISIBLE);
                        reply.setImgOpened(false);
                    }
                }
            });
        }
    }

    public void showRepliedView() {
        binding.repliedParent.setVisibility(View.VISIBLE);
    }

    public void hideRepliedView() {
        binding.repliedParent.setVisibility(View.GONE);
    }

    /**
     * Fills the quoted replied-to post in the same way as setReplyContent, except that the image
     * starts hidden. When there is an image, a tappable IMG_TIPS link is appended to the collapsed
     * text; tapping it opens the image viewer. Empty or null content changes nothing.
     */
    public void setRepliedContent(final Reply reply) {
        String replyContent = reply.getContent();
        if (!TextUtils.isEmpty(replyContent)) {
            final List<String> srcs = HtmlUtils.getDataImgs(replyContent);
            boolean hasImg = false;
            // The quoted image appears only when the quote is expanded; while collapsed, the
            // appended link stands in for it.
            binding.repliedImg.setVisibility(View.GONE);
            if (srcs.size() > 0) {
                hasImg = true;
                String src = srcs.get(0);
                // The ClickableSpan built by setLinkClickable reads this tag to know which image
                // to open.
                binding.repliedImg.setTag(R.id.imgTag, src);
                Glide.with(getContext()).load(src).asBitmap().into(new BitmapImageViewTarget(binding.repliedImg) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(QandaUtil.convertDpToPixel(getContext(), 2));
                        binding.repliedImg.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
            replyContent = HtmlUtils.replaceImg(replyContent, "");

            final String finalContent = HtmlUtils.html2text(replyContent);
            if (TextUtils.isEmpty(finalContent)) {
                binding.repliedText.setText("");
                binding.repliedTextExpanded.setText("");
                binding.repliedText.setVisibility(GONE);
                binding.repliedTextExpanded.setVisibility(GONE);
            } else {
                binding.repliedText.setVisibility(VISIBLE);
                binding.repliedTextExpanded.setVisibility(View.GONE);
                binding.repliedTextExpanded.setText(finalContent);
                // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the
                // appended link would not respond.
                binding.repliedText.setMovementMethod(LinkMovementMethod.getInstance());
                if (hasImg) {
                    // htmlEncode escapes characters such as < and & in the user text so that
                    // Html.fromHtml treats them as text, and only the appended anchor becomes a
                    // link.
                    final String content = TextUtils.htmlEncode(finalContent) + "<a href='demo://www.dict.example/dict/openImg'>" + IMG_TIPS + "</a>";
                    binding.repliedText.setText(getClickableHtml(content));
                } else {
                    binding.repliedText.setText(finalContent);
                }
            }

            binding.repliedExpandArrowContainer.setVisibility(GONE);

            ViewTreeObserver vto = binding.repliedText.getViewTreeObserver();
            // A final copy, so that the layout listener can read whether an image link was
            // appended.
            final boolean finalHasImg = hasImg;
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.repliedText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Layout l = binding.repliedText.getLayout();
                    if (l != null) {
                        int lines = l.getLineCount();
                        // The quote is treated as collapsible when it lays out to more than three
                        // lines, rather than by the ellipsis check used for the main reply.
                        if (lines > 3) {
                            binding.repliedExpandArrowText.setText("展开更多");
                            binding.repliedExpandArrowIcon.setVisibility(View.VISIBLE);
                            binding.repliedExpandArrowContainer.setVisibility(View.VISIBLE);
                            if (finalHasImg && l.getText() != null) {
                                String imgTip = IMG_TIPS;
                                // Cut the first three lines short so the image link still shows after the ellipsis
                                String text = l.getText().toString().substring(0, l.getLineEnd(2));
                                int count = text.length();
                                // If the link text is not within the first three lines, the tail
                                // is trimmed to make room for it. IMG_TIPS is 6 characters and
                                // "..." is 3, so 9 are cut: text ending at offset 60 keeps 51
                                // characters and then gets "..." and the link. Math.max turns a
                                // result below zero into an empty string.
                                if (!text.contains(imgTip)) {
                                    text = text.substring(0, Math.max(0, count - ("..." + imgTip).length()));
                                    final String content = TextUtils.htmlEncode(text) +
                                            "..." +
                                            "<a href='demo://www.dict.example/dict/openImg'>" + IMG_TIPS + "</a>";
                                    binding.repliedText.setText(getClickableHtml(content));
                                }
                            }
                        } else {
                            binding.repliedExpandArrowContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Same toggle as the main reply, using the expand icon's visibility as the state; here
            // collapsing also hides repliedImg again.
            binding.repliedExpandArrowContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding.repliedExpandArrowIcon.getVisibility() == View.VISIBLE) {
                        binding.repliedExpandArrowIcon.setVisibility(View.GONE);
                        binding.repliedExpandArrowText.setText("收起");
                        binding.repliedTextExpanded.setVisibility(View.VISIBLE);
                        binding.repliedText.setVisibility(View.GONE);
                        if (srcs.size() > 0) {
                            String src = srcs.get(0);
                            if (!TextUtils.isEmpty(src)) {
                                binding.repliedImg.setVisibility(View.VISIBLE);
                            } else {
                                binding.repliedImg.setVisibility(View.GONE);
                            }
                        } else {
                            binding.repliedImg.setVisibility(View.GONE);
                        }

                        reply.setImgOpened(true);
                    } else {
                        binding.repliedExpandArrowText.setText("展开更多");
                        binding.repliedExpandArrowIcon.setVisibility(View.VISIBLE);
                        binding.repliedTextExpanded.setVisibility(View.GONE);
                        binding.repliedText.setVisibility(View.VISIBLE);
                        binding.repliedImg.setVisibility(View.GONE);
                        reply.setImgOpened(false);
                    }
                }
            });
        }
    }

    /**
     * Adds a ClickableSpan over the same range and with the same flags as the given URLSpan. On
     * tap it opens the image URL stored on repliedImg, not the span's href, and does nothing if no
     * URL tag is set.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Object tag = binding.repliedImg.getTag(R.id.imgTag);
                if (tag instanceof String) {
                    String url = (String) tag;
                    // The image viewer receives a single-item list as its gallery, containing only
                    // the tapped image.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(url);
                    Qanda.getInstance().showImage(getContext(), url, urls);
                }
            }

            // Keeps the link colour but drops the underline.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML into spans and copies them into a mutable builder so that spans can be
     * added. Each URLSpan found then gets a ClickableSpan over it, and the builder is returned as
     * the text to display.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for(final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Exactly one of the two containers is visible after each call; the agree click handler reads
     * this as the current liked state.
     */
    public void setAgreed(boolean agreed) {
        if (agreed) {
            binding.agreeParent.setVisibility(View.VISIBLE);
            binding.noAgreeParent.setVisibility(View.GONE);
        } else {
            binding.agreeParent.setVisibility(View.GONE);
            binding.noAgreeParent.setVisibility(View.VISIBLE);
        }
    }

    public void setNickname(String nickname) {
        binding.nickname.setText(nickname);
    }

    public void setRepliedNickname(String nickname) {
        binding.repliedNickname.setText(nickname);
    }

    public void setAvatar(String avatarUrl) {
        Glide.with(getContext()).load(avatarUrl).into(binding.avatar);
    }

    public void setPublishTime(long publishTime) {
        // The raw timestamp is shown as a relative time through DateTimeUtils.friendlyTime.
        binding.publishTime.setText(DateTimeUtils.friendlyTime(publishTime));
    }

    /**
     * Both the liked and not-liked labels get the same number, so switching their visibility never
     * shows a stale count.
     */
    public void setAgreeCount(long replyCount) {
        binding.agreeText.setText(replyCount + "");
        binding.noAgreeText.setText(replyCount + "");
    }

    public void setCommentCount(int commentCount) {
        binding.commentText.setText(commentCount + "");
        binding.commentText.setText(commentCount + "");
    }

    public void setCommentTag(Reply reply) {
        // The Reply is stored on commentText, which is the view handed to
        // OnAgreeCommentListener.onComment, so the listener can read the reply from it.
        binding.commentText.setTag(reply);
    }

    public void setAgreeTag(Reply reply) {
        // The agree click handler reads this tag; until it is set, like and unlike taps do
        // nothing.
        binding.agreeText.setTag(reply);
    }

    public void setOnAgreeCommentListener(OnAgreeCommentListener onAgreeCommentListener) {
        this.mOnAgreeCommentListener = onAgreeCommentListener;
    }

    /**
     * Unsubscribing stops the pending like or unlike callbacks from showing toasts or changing
     * views after the view is dropped.
     */
    public void destroy() {
        if (mLikeSubscription != null) {
            mLikeSubscription.unsubscribe();
        }
        if (mUnLikeSubscription != null) {
            mUnLikeSubscription.unsubscribe();
        }
    }

    public void setAvatarTag(User user) {
        // Stored under R.id.holder, where the avatar click handler looks for a User to open the
        // personal center.
        binding.avatar.setTag(R.id.holder, user);
    }

    /**
     * Callback for taps on the comment control; it receives commentText, whose tag holds the
     * Reply.
     */
    public interface OnAgreeCommentListener {
        void onComment(View view);
    }
}
