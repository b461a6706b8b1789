/*
 * Binds search-result answers into cards inside a load-more list, with a separate ask card for the
 * entry whose id is "ASK-ITEM". getItemViewType keeps the superclass view type, except that -1 for
 * that entry becomes 1025, and getViewId maps 1025 to the ask-card layout. When a search card is
 * bound, each keyword from setKeyWords is wrapped in red font markup in the question and content,
 * which are then rendered as HTML. The Answer stored in the item view's tag is read back when the
 * card is attached, to send a show log.
 */
package com.youdao.qanda.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewAskCardBinding;
import com.youdao.qanda.databinding.ViewSearchCardBinding;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.utils.MapBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 底部加载更多的控制写在了LoadMoreAdapter里面
 */
public class SearchResultAdapter<V extends ViewDataBinding, T extends Answer> extends LoadMoreAdapter<DataBoundViewHolder<V>, T, T>{

    /**
     * The %s is filled with the keyword itself, so the keyword's own spelling replaces whatever
     * case the matched text had.
     */
    private static final String KEY_WORDS_RESULT = "<font color='#ff0000'>%s</font>";

    /**
     * Shared by every search card; cards bound before setCardListerner is called get a null
     * listener.
     */
    private View.OnClickListener mCardListerner;

    /**
     * Null means no highlighting is done.
     */
    private List<String> mKeyWords;

    @Override
    protected DataBoundViewHolder<V> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The layout comes from the view type, so the ask-card and search-card bindings both pass
        // through the same generic V.
        V binding = DataBindingUtil.inflate(inflater, getViewId(viewType), parent, false);


        return new DataBoundViewHolder<>(binding);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);

        // the "ASK-ITEM" placeholder entry gets its own card type
        if (viewType == -1 && "ASK-ITEM".equals(getItem(position).getId())) {
            // Only a superclass type of -1 is switched; any other value is returned unchanged.
            viewType = 1025;
        }
        return viewType;
    }

    public void setKeyWords(List<String> words){
        mKeyWords = words;
    }

    /**
     * Every type other than 1025 falls back to the search-card layout.
     */
    private int getViewId(int viewType) {
        switch (viewType) {
            case 1025:
                return R.layout.view_ask_card;
        }
        return R.layout.view_search_card;
    }



    public void setCardListerner(View.OnClickListener lisenter){

        mCardListerner = lisenter;
    }

    @Override
    protected void onBindItemViewHolder(DataBoundViewHolder<V> holder, int position) {
        if (holder.binding instanceof ViewSearchCardBinding) {

            Answer answer = getItem(position);
            // onViewAttachedToWindow reads this tag back to decide which show log to send.
            holder.itemView.setTag(answer);
            ViewSearchCardBinding searchBindingalpha = (ViewSearchCardBinding) holder.binding;
            String format = KEY_WORDS_RESULT;

            String question = answer.getQuestion();
            String content = answer.getContent();

            if(mKeyWords != null){

                for(String word : mKeyWords){

                    // Pattern.quote makes regex characters in the keyword match literally, (?i)
                    // ignores case, and quoteReplacement keeps any $ or \ in the markup from being
                    // read as group references. For example, keyword "java" on "Java tips" gives
                    // "<font color='#ff0000'>java</font> tips".
                    String replacement = Matcher.quoteReplacement(String.format(format, word));
                    question = question.replaceAll("(?i)"+Pattern.quote(word), replacement);
                    content = content.replaceAll("(?i)"+Pattern.quote(word), replacement);
                }
            }

            searchBindingalpha.question.setText(Html.fromHtml(question));
            searchBindingalpha.questionDesc.setText(Html.fromHtml(content));


            searchBindingalpha.agree.setText(answer.getLikeNum() + "赞同");
            searchBindingalpha.likeCount.setText(answer.getAnswer() + "评论");
            // The card carries the Answer and, under R.id.holder, its position, so the one shared
            // listener can tell which card was clicked.
            searchBindingalpha.cardViewChild.setTag(answer);
            searchBindingalpha.cardViewChild.setTag(R.id.holder, position);
            searchBindingalpha.cardViewChild.setOnClickListener(mCardListerner);
        } else if (holder.binding instanceof ViewAskCardBinding) {

        }
    }


    @Override
    public void onViewAttachedToWindow(DataBoundViewHolder<V> holder) {
        super.onViewAttachedToWindow(holder);

        // Debug trace of the adapter position at attach time.
        Log.d("onViewAttachedToWindow", "holder.getAdapterPosition() position = " + holder.getAdapterPosition());

        // Ask cards are never tagged by this adapter, so only search cards reach the logging
        // below.
        if(holder.itemView.getTag() instanceof Answer){

            Answer answer = (Answer)holder.itemView.getTag();

            // ANSWER items log card_show with the reply id, QUESTION items log ques_show with the
            // post id, and any other type sends nothing.
            if ("ANSWER".equals(answer.getType())) {
                Qanda.getInstance().sendLog(new MapBuilder().put("show", "card_show").put("from", "wenda_search_consequence").
                put("position", holder.getAdapterPosition()).put("answerId", answer.getReplyId()).build());
            } else if ("QUESTION".equals(answer.getType())) {
                Qanda.getInstance().sendLog(new MapBuilder().put("show", "ques_show").put("from", "wenda_search_consequence")
                        .put("position", holder.getAdapterPosition()).put("questionId", answer.getPostId()).build());
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
