/*
 * A LinearLayout that inflates a comment layout and shows one comment with optional audio, plus
 * the comment it replies to. Two setters turn an SWCommentEntity or a CommunityCommentEntity into
 * the same InnerState. Each setter extracts the audio URL and length from the comment HTML, strips
 * the markup to plain text and formats the reply header and title. initView then pushes that state
 * into the child views. Child views are bound by Injector in onFinishInflate, and initView does
 * nothing until then. A state set earlier is kept in the state field and applied when the views
 * are bound.
 */
package com.youdao.dict.widget.timeline;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.HtmlAnalysisUtils;
import com.youdao.dict.model.timeline.CommunityCommentEntity;
import com.youdao.dict.model.timeline.SWCommentEntity;
import com.youdao.dict.widget.ExpandableTextView;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.qanda.utils.HtmlUtils;

public class CommentContentView extends LinearLayout {

    @ViewId(R.id.expand_text_view)
    private ExpandableTextView expandableTextView;
    @ViewId(R.id.reply_to_expand_text_view)
    private ExpandableTextView replyExpandableTextView;
    @ViewId(R.id.audio_player)
    private AudioPlayerView audioPlayer;
    @ViewId(R.id.reply_title)
    private TextView replyTitleView;
    @ViewId(R.id.reply_to_layout)
    private View replyToLayout;
    @ViewId(R.id.reply_to_style)
    private TextView replyToStyleView;
    @ViewId(R.id.reply_audio_player)
    private AudioPlayerView replyAudioPlayer;

    /**
     * Holds the last state built by a setter, so onFinishInflate can apply it once the views are
     * bound.
     */
    private InnerState state;

    public CommentContentView(Context context) {
        this(context, null);
    }

    public CommentContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is attached as children of this view (attachToRoot is true), and those
        // children are what the @ViewId fields are bound to.
        LayoutInflater.from(getContext()).inflate(R.layout.view_comment_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Injector.inject(this, this);
        // A setter called before injection only stores state, because initView skips everything
        // while audioPlayer is null; this replays that stored state.
        if (state != null) {
            initView(state);
        }
    }

    public void setSwCommentEntity(SWCommentEntity swCommentEntity) {
        state = new InnerState();
        state.content = swCommentEntity.content;
        // Audio URL, audio length and plain text all come from the same HTML. The raw HTML stays
        // in content so image links can still be found later.
        state.audioUrl = HtmlAnalysisUtils.getAudioUrlInComment(swCommentEntity.content);
        state.audioLength = HtmlAnalysisUtils.getAudioLengthInComment(swCommentEntity.content);
        state.textBody = HtmlUtils.html2text(swCommentEntity.content);

        if (swCommentEntity.replyTo != null) {
            state.isContainReplyTo = true;
            // The reply header is formatted with the replied-to author's name. Only a non-null
            // replyTo turns the reply block on.
            state.replyToStyle = getContext().getString(R.string.reply_to_comment_style_msg,
                    swCommentEntity.replyTo.author.name);
            state.replyAudioUrl = HtmlAnalysisUtils.getAudioUrlInComment(swCommentEntity.replyTo.content);
            state.replyTextBody = HtmlUtils.html2text(swCommentEntity.replyTo.content);
            state.replyToContent = swCommentEntity.replyTo.content;
        } else {
            state.isContainReplyTo = false;
        }

        state.replyTitle = getContext().getString(R.string.reply_title, swCommentEntity.title);
        initView(state);
    }

    public void setCommunityCommentEntity(CommunityCommentEntity communityCommentEntity) {
        state = new InnerState();
        state.content = communityCommentEntity.content;
        state.audioUrl = HtmlAnalysisUtils.getAudioUrlInComment(communityCommentEntity.content);
        state.audioLength = HtmlAnalysisUtils.getAudioLengthInComment(communityCommentEntity.content);
        state.textBody = HtmlUtils.html2text(communityCommentEntity.content);

        // Here the reply block needs both replied and its user, since the header uses
        // user.nickname.
        if (communityCommentEntity.replied!= null && communityCommentEntity.replied.user!= null) {
            state.isContainReplyTo = true;
            state.replyToStyle = getContext().getString(R.string.reply_to_comment_style_msg,
                    communityCommentEntity.replied.user.nickname);
            state.replyAudioUrl = HtmlAnalysisUtils.getAudioUrlInComment(communityCommentEntity.replied.content);
            state.replyTextBody = HtmlUtils.html2text(communityCommentEntity.replied.content);
            state.replyToContent = communityCommentEntity.replied.content;
        } else {
            state.isContainReplyTo = false;
        }

        state.replyTitle = getContext().getString(R.string.reply_title, communityCommentEntity.title);
        initView(state);
    }

    private void initView(InnerState state) {
        // audioPlayer serves as the sign that injection has run; the other bound views are used
        // without their own null checks.
        if (audioPlayer != null) {
            if (!TextUtils.isEmpty(state.audioUrl)) {
                audioPlayer.setVisibility (View.VISIBLE);
                audioPlayer.setAudio(state.audioUrl, true);
                // A value of -1 leaves the player's length unset. Any other value is divided by
                // 1000 with truncation, so 15300 becomes 15.
                if (state.audioLength != -1) {
                    audioPlayer.setAudioLength(state.audioLength / 1000);
                }
            } else {
                audioPlayer.setVisibility (View.GONE);
            }
            expandableTextView.setText(state.textBody);
            if (!TextUtils.isEmpty(state.content)) {
                // Image links are read from the raw HTML, because textBody no longer has the
                // markup.
                HtmlAnalysisUtils.addImageLink(expandableTextView.getTextView(), state.content);
            }

            if (state.isContainReplyTo) {
                replyToLayout.setVisibility(View.VISIBLE);
                replyToStyleView.setText(state.replyToStyle);

                // The reply player gets only a URL; no length is extracted for the reply.
                if (!TextUtils.isEmpty(state.replyAudioUrl)) {
                    replyAudioPlayer.setVisibility (View.VISIBLE);
                    replyAudioPlayer.setAudio(state.replyAudioUrl, true);
                } else {
                    replyAudioPlayer.setVisibility (View.GONE);
                }
                replyExpandableTextView.setText(state.replyTextBody);
                if (!TextUtils.isEmpty(state.replyToContent)) {
                    HtmlAnalysisUtils.addImageLink(replyExpandableTextView.getTextView(), state.replyToContent);
                }
            } else {
                replyToLayout.setVisibility(View.GONE);
            }

            // The title is set whether or not there is a reply.
            replyTitleView.setText(state.replyTitle);
        }
    }

    /**
     * A plain holder filled by both setters, so initView never deals with the entity types.
     */
    private static class InnerState {
        String audioUrl;
        long audioLength;
        String textBody;
        String content;
        boolean isContainReplyTo;
        String replyToStyle;
        String replyAudioUrl;
        String replyTextBody;
        String replyToContent;
        String replyTitle;
    }

}
