/*
 * Shows a question detail page as a `RecyclerView`. A single header row renders the question and
 * loads its description into an embedded web page, and answer cards follow below it. The adapter
 * creates the header holder once and returns it whenever a header holder is requested. The
 * header's local HTML page is loaded when the header view is first laid out. The page then asks
 * for the description through the `getData` JS bridge handler, which replies with the stored
 * content and makes the web view visible. Answer cards show a plain-text preview and open the
 * answer detail screen when clicked.
 */
package com.youdao.qanda.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.QuestionResult;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.utils.HtmlUtils;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.widget.AnswerView;
import com.youdao.qanda.widget.QuestionHeaderView;

public class QuestionAndAnswersAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, QuestionResult, Answer> {

    /**
     * Created once in the constructor and returned for every header request, so all header binding
     * goes to this one holder.
     */
    private HeaderViewHolder mHeaderViewHolder;
    /**
     * Controls whether the next layout of the header view loads the HTML page. It is cleared after
     * one load, and `setNeedLoad(true)` allows another load.
     */
    private boolean mIsNeedLoad = true;

    public QuestionAndAnswersAdapter(Context context, Fragment fragment) {
        // 添加 header view

        QuestionHeaderView questionHeaderView = new QuestionHeaderView(context, fragment);
        questionHeaderView.requestLayout();
        mHeaderViewHolder = new HeaderViewHolder(questionHeaderView);
    }

    public QuestionHeaderView getQuestionHeaderView() {
        return mHeaderViewHolder != null ? mHeaderViewHolder.getQuestionHeaderView() : null;
    }

    /**
     * Releases the header view's resources through its own `destroy`. Call this when the adapter
     * is no longer used.
     */
    public void destroy() {
        if (mHeaderViewHolder != null && mHeaderViewHolder.getQuestionHeaderView() != null) {
            mHeaderViewHolder.getQuestionHeaderView().destroy();
        }
    }


    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // The same holder instance is returned every time, so this adapter relies on the header
        // being created only once.
        return mHeaderViewHolder;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionResult questionResult = getHeader();

        HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
        headerViewHolder.render(questionResult);
    }

    public void setNeedLoad (boolean isNeedLoad) {
        this.mIsNeedLoad = isNeedLoad;
    }

    /**
     * Loading waits until the header view is actually laid out. After that, it loads only while
     * `mIsNeedLoad` is true.
     */
    @Override public void onLayoutDecoratedWithMargins(View child) {
        super.onLayoutDecoratedWithMargins(child);
        if (child instanceof  QuestionHeaderView && mIsNeedLoad) {
            mIsNeedLoad = false;
            QuestionHeaderView questionHeaderView = (QuestionHeaderView) child;
            // The page is a local file inside the resource manager's resource directory.
            String url = String.format("file://%s/wenda/new/question_detail.html", ResourceManager.getInstance().getResourceDir());
            questionHeaderView.loadUrl(url);
        }
    }

    @Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        AnswerView answerview = new AnswerView(parent.getContext());
        return new AnswerViewHolder(answerview);
    }

    @Override protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Answer answer = getItem(position);
        AnswerViewHolder answerViewHolder = (AnswerViewHolder)holder;
        answerViewHolder.render(answer, position);
    }


    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        private AnswerView mAnswerView;

        public AnswerViewHolder(AnswerView itemView) {
            super(itemView);
            mAnswerView = itemView;
        }


        public void render(final Answer answer,int position) {

            // Only position 1 gets the header-style shadow background. All other positions get the
            // plain one.
            if (position == 1) {
                mAnswerView.setCardViewBackground(R.drawable.shadow_cardview_header);
            }
            else
                mAnswerView.setCardViewBackground(R.drawable.shadow_cardview);

            // Images in the HTML are replaced with a text placeholder before the HTML is converted
            // to plain text, so the preview keeps a marker where each image was.
            String answerContent = HtmlUtils.replaceImg(answer.getContent(), "[图片]");
            mAnswerView.setAvatarTag(answer.getUser());
            mAnswerView.setAvatar(answer.getUser().getAvatar());
            mAnswerView.setNickname(answer.getUser().getNickname());
            mAnswerView.setAnswer(HtmlUtils.html2text(answerContent));
            mAnswerView.setApprovalCount(answer.getLike());
            mAnswerView.setReplyCount(answer.getAnswer());
            mAnswerView.setPublishTime(answer.getCreatetime());
            mAnswerView.setAnswerData(answer);

            mAnswerView.setOnCardClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context is cast to `Activity`, so this card must be created with
                    // an `Activity` context.
                    AnswerDetailActivity.nav2((Activity) mAnswerView.getContext(), answer.getId(), false);
                    Qanda.getInstance().
                            sendLog(new MapBuilder().
                                    put("action", "answer_click").
                                    put("answerId", answer.getId()).
                                    build());
                }
            });
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private QuestionHeaderView mQuestionHeaderView;
        private Fragment mFragment;
        /**
         * Set by the first `render` with usable data. Later results are ignored, so updated counts
         * or state from a fresh `QuestionResult` do not reach the header through `render`.
         */
        private boolean mIsRender = false;

        private String mQuestionDesc;

        public HeaderViewHolder (QuestionHeaderView itemView) {
            super(itemView);
            mQuestionHeaderView = itemView;
            // The web view is configured and the bridge is bound to this holder in the
            // constructor. This makes the `@JsBridgeInterface` `getData` method available before
            // the page loads.
            mQuestionHeaderView.setWebView();
            mQuestionHeaderView.enableBridge(this);
        }

        public QuestionHeaderView getQuestionHeaderView() {
            return mQuestionHeaderView;
        }

        public void render(QuestionResult questionResult) {

            // A null result or null data neither renders anything nor sets `mIsRender`, so a later
            // valid result can still render.
            if (questionResult == null || questionResult.getData() == null) {
                return;
            }

            if (mIsRender) {
                return;
            }

            mIsRender = true;

            // Keeps the raw description for `getData` to send to the page.
            mQuestionDesc = questionResult.getData().getContent();

            mQuestionHeaderView.setAvatarTag(questionResult.getData().getUser());
            mQuestionHeaderView.setTag(questionResult.getData());
            mQuestionHeaderView.setNickname(questionResult.getData().getUser().getNickname());
            mQuestionHeaderView.setQuestion(questionResult.getData().getTitle());

            mQuestionHeaderView.setAvatar(questionResult.getData().getUser().getAvatar());
            mQuestionHeaderView.setAnswerQuestionCount(questionResult.getData().getAnswer());
            mQuestionHeaderView.setFocusQuestionCount(questionResult.getData().getSubscrNum());
            mQuestionHeaderView.setConcernedState(questionResult.getData().getIsSubscr());
            // The web view is given full width and a height that wraps its content. It becomes
            // visible only once `getData` has answered.
            mQuestionHeaderView.getContentWebView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @JsBridgeInterface
        public BaseJsHandler getData () {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // The `"{}"` fallback is never sent: when the description is empty, the
                    // handler returns without responding. The page then gets no answer and the web
                    // view stays hidden.
                    JsonObject jsonObject = JsonUtils.makeOkJsonObject();
                    jsonObject.addProperty("content", TextUtils.isEmpty(mQuestionDesc) ? "{}" : mQuestionDesc);
                    if (TextUtils.isEmpty(mQuestionDesc)) {
                        return;
                    }
                    mYdkManager.response(message, jsonObject);
                    // Visibility changes only after the response has been sent. Posting the change
                    // to the web view runs it on that view's UI thread.
                    mQuestionHeaderView.getContentWebView().post(new Runnable() {
                        @Override public void run() {
                            mQuestionHeaderView.getContentWebView().setVisibility(View.VISIBLE);

                        }
                    });
                }
            };
        }

    }

}
