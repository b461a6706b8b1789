/*
 * Binds timeline feed items to RecyclerView holders. onBindViewHolder hides items of view type 0.
 * For other items it asks TimelineDataController for a TimelineBaseHolderManager that fits the
 * item, hands it the tag string and lets it bind its typed entity. Each nested manager fills
 * either a post-style holder (title and content text) or a comment-style holder (a
 * CommentContentView) from one entity type. It then passes the shared avatar, style line, time and
 * two bottom counters to setBaseHolderData and installs a click listener that opens a detail
 * screen or a URL. The URL-based listeners read the manager's content data and tag when the click
 * happens and report a statistics event.
 */
package com.youdao.dict.controller;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youdao.dict.R;
import com.youdao.dict.model.timeline.AnswerEntity;
import com.youdao.dict.model.timeline.CommunityCommentEntity;
import com.youdao.dict.model.timeline.PostCommunityEntity;
import com.youdao.dict.model.timeline.QuestionEntity;
import com.youdao.dict.model.timeline.SWCommentEntity;
import com.youdao.dict.model.timeline.TimelineShellData;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.timeline.CommentContentView;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.utils.DateTimeUtils;
import com.youdao.qanda.utils.HtmlUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TimelineViewController {

    /**
     * The tag is stored on the manager because the click listeners installed during binding read
     * it back through getTag() and forward it as the statistics payload when it is a String.
     */
    public static void onBindViewHolder(TimelineBaseHolder holder, TimelineShellData.DataEntity.ContentDataEntity contentDataEntity, String tag) {
        // Items of view type 0 are collapsed with GONE and get no manager, so no data or listener
        // is bound for them.
        if (holder.getItemViewType() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            // The manager is picked from the content entity, and getRealDataEntity supplies the
            // typed entity that its onBindViewHolder expects.
            TimelineBaseHolderManager baseHolderManager = TimelineDataController.getBaseHolderManager(holder.itemView.getContext(), contentDataEntity);
            baseHolderManager.setTag(tag);
            baseHolderManager.onBindViewHolder(holder, baseHolderManager.getRealDataEntity());
        }
    }

    /**
     * Binds a question as a post: title and plain content, the asker's nickname in the style line,
     * the answer count bottom-left and the subscriber count bottom-right. A null entity leaves the
     * holder untouched, including any listener from an earlier bind. entity.user must be non-null,
     * as its nickname and avatar are read without a check.
     */
    public static class QuestionPostHolderManager extends TimelineBaseHolderManager<TimelinePostHolder, QuestionEntity> {

        @Override
        public void onBindViewHolder(TimelinePostHolder timelineHolder, final QuestionEntity entity) {
            if (entity != null) {
                //post
                timelineHolder.title.setText(entity.title);
                timelineHolder.content.setText(entity.content);
                final String timelineStyleText = getContext().getString(R.string.timeline_post_question_style, entity.user.nickname);
                String timeText = DateTimeUtils.friendlyTime(entity.updatetime);
                String bottomLeftText = getContext().getString(R.string.answer_msg, entity.answer);
                String bottomRightText = getContext().getString(R.string.follow_msg, entity.subscrNum);
                //set base
                setBaseHolderData(timelineHolder, entity.user.avatar, timelineStyleText, timeText, bottomLeftText, bottomRightText);
                //set click
                timelineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation needs an Activity, so a click whose context is not one does
                        // nothing.
                        if (getContext() instanceof Activity) {
                            QuestionDetailActivity.nav2((Activity) getContext(), String.valueOf(entity.id), true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds an answer as a post: the like count goes bottom-left and the answer field fills the
     * comment counter bottom-right.
     */
    public static class AnswerHolderManager extends TimelineBaseHolderManager<TimelinePostHolder, AnswerEntity> {

        @Override
        public void onBindViewHolder(TimelinePostHolder timelineHolder, final AnswerEntity entity) {
            if (entity != null) {
                timelineHolder.title.setText(entity.title);
                timelineHolder.content.setText(entity.content);
                final String timelineStyleText = getContext().getString(R.string.timeline_answer_style, entity.user.nickname);
                String timeText = DateTimeUtils.friendlyTime(entity.updatetime);
                String bottomLeftText = getContext().getString(R.string.like_msg, entity.like);
                String bottomRightText = getContext().getString(R.string.comment_msg, entity.answer);
                // Content is first set raw, then replaced with its HTML-stripped text when that
                // text is non-empty. If stripping yields nothing, the raw text stays and
                // visibility is left as it was. Visibility is set explicitly in both branches
                // because a recycled holder may still be GONE from a previous item. For example,
                // null or empty content hides the view.
                if (!TextUtils.isEmpty(entity.content)) {
                    String format = HtmlUtils.html2text(entity.content);
                    if (!TextUtils.isEmpty(format)) {
                        timelineHolder.content.setVisibility(View.VISIBLE);
                        timelineHolder.content.setText(format);
                    }
                } else {
                    timelineHolder.content.setVisibility(View.GONE);
                }
                //set base
                setBaseHolderData(timelineHolder, entity.user.avatar, timelineStyleText, timeText, bottomLeftText, bottomRightText);
                //set click
                timelineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() instanceof Activity) {
                            AnswerDetailActivity.nav2((Activity) getContext(), String.valueOf(entity.id), true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds an SW comment into a comment holder. The author's name and avatar come from
     * entity.author and the counters from entity.actInfo, all read without null checks.
     */
    public static class SWCommentHolderManager extends TimelineBaseHolderManager<TimelineCommentHolder, SWCommentEntity> {

        @Override
        public void onBindViewHolder(final TimelineCommentHolder timelineHolder, SWCommentEntity entity) {
            if (entity != null) {
                timelineHolder.commentContentView.setSwCommentEntity(entity);
                final String timelineStyleText = getContext().getString(R.string.timeline_sw_comment_style, entity.author.name);
                String timeText = DateTimeUtils.friendlyTime(entity.time);
                String bottomLeftText = getContext().getString(R.string.like_msg, entity.actInfo.likeCount);
                String bottomRightText = getContext().getString(R.string.comment_msg, entity.actInfo.replyCount);
                //set base
                setBaseHolderData(timelineHolder, entity.author.avatar, timelineStyleText, timeText, bottomLeftText, bottomRightText);
                //set click
                timelineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This local shadows the bound parameter, so the URL, id, type and
                        // authorId come from the manager's content data, fetched when the click
                        // happens, not from the SWCommentEntity.
                        TimelineShellData.DataEntity.ContentDataEntity entity = getContentDataEntity();
                        UriOpener.openSeeTheWorld(getContext(), entity.url);
                        String json = null;
                        // The tag is forwarded as the statistics JSON only when it is a String;
                        // otherwise null is sent.
                        if (getTag() instanceof String) {
                            json = (String) getTag();
                        }
                        String authorId = null;
                        // Any failure, such as a missing authorId key or null content, is caught
                        // and leaves authorId null, so the click is still recorded.
                        try {
                            authorId = entity.content.get("authorId").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The position is read at click time, so it is the item's current adapter
                        // position; RecyclerView reports -1 when the holder has no position.
                        Stats.doFeedsActionStatistics("fed_click", entity.id, entity.url, entity.type, json, authorId, timelineHolder.getAdapterPosition() + "");
                    }
                });
            }
        }
    }

    /**
     * Binds a community comment: the like count goes bottom-left and the answer field fills the
     * comment counter.
     */
    public static class CommunityCommentHolderManager extends TimelineBaseHolderManager<TimelineCommentHolder, CommunityCommentEntity> {

        @Override
        public void onBindViewHolder(final TimelineCommentHolder timelineHolder, CommunityCommentEntity entity) {
            if (entity != null) {
                timelineHolder.commentContentView.setCommunityCommentEntity(entity);
                String timeText = DateTimeUtils.friendlyTime(entity.updatetime);
                String bottomLeftText = getContext().getString(R.string.like_msg, entity.like);
                String bottomRightText = getContext().getString(R.string.comment_msg, entity.answer);
                String timelineStyleText;
                // A replyType of 0 selects the community comment wording; any other value selects
                // the Q&A wording.
                if (entity.replyType == 0) {
                    timelineStyleText = getContext().getString(R.string.timeline_community_comment_style, entity.user.nickname);
                } else {
                    timelineStyleText = getContext().getString(R.string.timeline_qanda_comment_style, entity.user.nickname);
                }
                //set base
                setBaseHolderData(timelineHolder, entity.user.avatar, timelineStyleText, timeText, bottomLeftText, bottomRightText);
                //set click
                timelineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimelineShellData.DataEntity.ContentDataEntity entity = getContentDataEntity();
                        // Opens the content URL in the community screen with a fixed source label,
                        // then records the same feed click event as the SW comment manager.
                        UriOpener.openCommunity(getContext(), "from_timeline", entity.url);
                        String json = null;
                        if (getTag() instanceof String) {
                            json = (String) getTag();
                        }
                        String authorId = null;
                        try {
                            authorId = entity.content.get("authorId").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Stats.doFeedsActionStatistics("fed_click", entity.id, entity.url, entity.type, json, authorId, timelineHolder.getAdapterPosition() + "");
                    }
                });
            }
        }
    }

    /**
     * Binds a community post. Only the title goes through Html.fromHtml, so markup in the content
     * field is shown as literal text.
     */
    public static class CommunityPostHolderManager extends TimelineBaseHolderManager<TimelinePostHolder, PostCommunityEntity> {

        @Override
        public void onBindViewHolder(final TimelinePostHolder timelineHolder, final PostCommunityEntity postEntity) {
            if (postEntity != null) {
                //post
                timelineHolder.title.setText(Html.fromHtml(postEntity.title));
                timelineHolder.content.setText(postEntity.content);
                final String timelineStyleText = getContext().getString(R.string.post_community, postEntity.user.nickname);
                String timeText = DateTimeUtils.friendlyTime(postEntity.updatetime);
                String bottomLeftText = getContext().getString(R.string.like_msg, postEntity.likeNum);
                String bottomRightText = getContext().getString(R.string.comment_msg, postEntity.answer);
                //set base
                setBaseHolderData(timelineHolder, postEntity.user.avatar, timelineStyleText, timeText, bottomLeftText, bottomRightText);
                //set click
                timelineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimelineShellData.DataEntity.ContentDataEntity contentDataEntity = getContentDataEntity();
                        UriOpener.openCommunity(getContext(), "from_timeline", contentDataEntity.url);
                        String json = null;
                        if (getTag() instanceof String) {
                            json = (String) getTag();
                        }
                        // A post click records two events, a local one and an online one, with the
                        // same arguments apart from the event name, unlike the single event sent
                        // by the comment managers.
                        Stats.doSwEventStatistics("index_detail", json, null, null, contentDataEntity.url, null, null, 0L, null, null, null, null);
                        Stats.doOnlineSwEventStatistics("online_index_detail", json, null, null, contentDataEntity.url, null, null, 0L, null, null, null, null);
                    }
                });
            }
        }
    }

    /**
     * Fills the views that every holder type shares. Glide loads the avatar asynchronously and
     * crops it to a circle, and both Glide and the transformation use the avatar view's context.
     */
    private static void setBaseHolderData(TimelineBaseHolder holder, String avatar, String timelineStyle, String time,
                                          String bottomLeftText, String bottomRightText) {
        Glide.with(holder.imageView.getContext())
                .load(avatar)
                .bitmapTransform(new CropCircleTransformation(holder.imageView.getContext()))
                .into(holder.imageView);
        holder.timelineStyle.setText(timelineStyle);
        holder.bottomLeftText.setText(bottomLeftText);
        holder.bottomRightText.setText(bottomRightText);
        holder.time.setText(time);
    }

    public static class TimelineBaseHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.avatar)
        ImageView imageView;
        @ViewId(R.id.timeline_style)
        TextView timelineStyle;
        @ViewId(R.id.bottom_left)
        TextView bottomLeftText;
        @ViewId(R.id.bottom_right)
        TextView bottomRightText;
        @ViewId(R.id.time)
        TextView time;


        public TimelineBaseHolder(View itemView) {
            super(itemView);
            Injector.inject(this, itemView);
        }

    }

    /**
     * Holder for post rows, adding a title and a content text.
     */
    public static class TimelinePostHolder extends TimelineBaseHolder {
        @ViewId(R.id.title)
        TextView title;
        @ViewId(R.id.content)
        TextView content;

        public TimelinePostHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for comment rows, whose body is a CommentContentView filled by the setter for each
     * entity type.
     */
    public static class TimelineCommentHolder extends TimelineBaseHolder {
        @ViewId(R.id.comment_content)
        CommentContentView commentContentView;

        public TimelineCommentHolder(View itemView) {
            super(itemView);
        }

    }

}
