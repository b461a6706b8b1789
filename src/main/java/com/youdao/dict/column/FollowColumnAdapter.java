/*
 * Lists followed columns as column cards in a load-more RecyclerView. Each row inflates a
 * ColumnCard and wraps it in a holder. The holder's render method binds the element and sets a
 * click handler. A click opens ColumnActivity for that card's style, tagged MY_FOLLOW, and logs a
 * "go_column" event.
 */
package com.youdao.dict.column;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.infoline.view.ColumnCard;
import com.youdao.mdict.models.InfolineColumnElement;
import com.youdao.qanda.ui.adapter.LoadMoreAdapter;

public class FollowColumnAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder, Void, InfolineColumnElement> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public FollowColumnAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the layout's root view to be a ColumnCard. Inflating with a null
        // parent means the parent's layout params are not applied to the root.
        ColumnCard view = (ColumnCard) mLayoutInflater.inflate(R.layout.infoline_column_card, null);
        return new MyConcernedQuestionViewHolder(mContext, view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfolineColumnElement infolineColumnElement = getItem(position);
        // The cast holds because onCreateItemViewHolder creates only this holder type for items.
        MyConcernedQuestionViewHolder questionCardViewHolder = (MyConcernedQuestionViewHolder) holder;
        questionCardViewHolder.render(infolineColumnElement, position);
    }


    public static class MyConcernedQuestionViewHolder extends RecyclerView.ViewHolder {
        private Context mContext;
        private ColumnCard mColumnCard;
        public MyConcernedQuestionViewHolder(Context context, ColumnCard itemView) {
            super(itemView);
            mContext = context;
            mColumnCard = itemView;
        }

        public void render(final InfolineColumnElement infolineColumnElement, int position) {
            mColumnCard.setData(infolineColumnElement, position);
            // Each bind sets a new listener in place of the old one, so a recycled card opens the
            // column it now shows.
            mColumnCard.setOnCardClickListener(new InfolineCard.OnCardClickListener() {
                @Override
                public void onClick(InfolineCard card) {
                    // The column opened comes from the card's data, while the stats event records
                    // the bound element's style. Both origin tags are MY_FOLLOW, but the logged
                    // "from" is "my_focus".
                    ColumnActivity.open(mContext, card.getData().style, BeginFrom.MY_FOLLOW,BeginFrom.MY_FOLLOW);
                    Stats.doStatistics(new Stats.Builder()
                                    .put("action", "go_column")
                                    .put("style", infolineColumnElement.style)
                                    .put("from", "my_focus")
                                    .put("beginfrom", BeginFrom.MY_FOLLOW)
                                    .build()
                    );
                }
            });
        }
    }
}
