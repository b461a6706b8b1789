/*
 * Shows a list of score entries with a header row and a loading area. Construction inflates the
 * layout, labels the header columns, attaches an inner adapter to the list view and puts a
 * progress spinner in the loading area. Callers then pass data to setScoreList, which swaps the
 * spinner for a message text and, depending on whether the list is null, empty or filled, shows
 * either a message or the header plus rows. The adapter reads the same mScoreList field the layout
 * sets, so the rows follow each setScoreList call once notifyDataSetChanged runs.
 */
package com.netease.atm.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKNetworkUtil;

import java.util.List;

public class ScoreHistoryLayout extends LinearLayout {
    /**
     * Kept for creating row views and message views after construction.
     */
    private Context mContext;
    /**
     * Shared with the adapter; it is null until setScoreList is called, and while null the list
     * reports zero rows.
     */
    private List<Score> mScoreList;
    private GameScoreListAdapter mAdapter;
    private TextView mCurrency;
    /**
     * Loading area: it holds a spinner after init, then a single message TextView after each
     * setScoreList call.
     */
    private LinearLayout mLoadingView;

    public ScoreHistoryLayout(Context context) {
        super(context);
        init(context);
    }

    public ScoreHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The root is this layout itself, so the findViewById calls below search the inflated
        // children.
        layoutInflater.inflate(
                ResourceUtil.getTypeLayout(context,
                        "atm_game_score_history"), this);

        // Score column header; its text is set only when setScoreList receives a non-empty list.
        mCurrency = (TextView) findViewById(ResourceUtil.getTypeId(context, "atm_score_list_score"));
        TextView name = (TextView) findViewById(ResourceUtil.getTypeId(context, "atm_score_list_name"));
        name.setText("游戏");
        TextView date = (TextView) findViewById(ResourceUtil.getTypeId(context, "atm_score_list_date"));
        date.setText("日期");
        ListView mListView = (ListView) findViewById(ResourceUtil.getTypeId(context, "atm_score_list_view"));
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new GameScoreListAdapter();
        mListView.setAdapter(mAdapter);
        mLoadingView = (LinearLayout) findViewById(ResourceUtil.getTypeId(context, "atm_score_history_loading"));
        // The spinner stays until the first setScoreList call clears the loading area.
        ProgressBar progressbar = new ProgressBar(context);
        mLoadingView.addView(progressbar);
    }

    /**
     * A null list while the network check fails shows a network error message and hides the
     * header. A non-empty list shows the header, sets the currency label and hides the loading
     * area. Any other case (an empty list, or null with a normal network) shows the no-tasks
     * message and hides the header.
     */
    public void setScoreList(List<Score> scoreList) {
        mScoreList = scoreList;
        // Clearing first means repeated calls leave only one message TextView in the loading area.
        if (mLoadingView != null)
            mLoadingView.removeAllViews();
        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        mLoadingView.addView(textView);
        // The area is made visible up front, and only the non-empty branch hides it again.
        mLoadingView.setVisibility(View.VISIBLE);
        if (scoreList == null && !SDKNetworkUtil.isNetworkNormal(mContext)) {
            textView.setText("你的网络有问题，请检查你的网络设置");
            findViewById(ResourceUtil.getTypeId(mContext, "atm_score_list_title")).setVisibility(View.GONE);
        } else {
            if (scoreList != null && scoreList.size() > 0) {
                findViewById(ResourceUtil.getTypeId(mContext, "atm_score_list_title")).setVisibility(View.VISIBLE);
                mCurrency.setText(Score.CURRENCY_NAME);
                mLoadingView.setVisibility(View.GONE);
            } else {
                textView.setText("当前没有任务完成，快去做任务赚积分吧");
                findViewById(ResourceUtil.getTypeId(mContext, "atm_score_list_title")).setVisibility(View.GONE);
            }

            // The adapter is notified only outside the network error branch.
            if (null != mAdapter)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds mScoreList entries to row views, reusing convertView with a holder stored in its tag.
     */
    private class GameScoreListAdapter extends BaseAdapter {
        public int getCount() {
            return mScoreList != null ? mScoreList.size() : 0;
        }

        public Object getItem(int position) {
            // Returns null for a null list or a position at or past the end.
            return mScoreList != null && mScoreList.size() > position ? mScoreList.get(position) : null;
        }

        public long getItemId(int position) {
            // Every row reports id 0, so no stable ids are provided.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GameScoreHolder holder = null;
            // A row is inflated only when ListView has no recycled view. The holder caches the
            // three TextViews, so recycled rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(ResourceUtil.getTypeLayout(mContext, "atm_game_score_list_item"), null);
                holder = new GameScoreHolder();
                holder.addDate = (TextView) convertView.findViewById(ResourceUtil.getTypeId(mContext, "atm_score_list_date"));
                holder.gameAddScore = (TextView) convertView.findViewById(ResourceUtil.getTypeId(mContext, "atm_score_list_score"));
                holder.gameName = (TextView) convertView.findViewById(ResourceUtil.getTypeId(mContext, "atm_score_list_name"));
                convertView.setTag(holder);
            } else {
                holder = (GameScoreHolder) convertView.getTag();
            }
            initHolder(holder, position);
            return convertView;
        }

        private void initHolder(GameScoreHolder holder, int position) {
            if (null != holder) {
                // Assumes position is inside mScoreList, which getCount bounds for the positions
                // the ListView requests.
                Score score = mScoreList.get(position);
                holder.addDate.setText(score.getDate());
                // Prefixed with a plus sign; for example, a score of 50 shows as +50.
                holder.gameAddScore.setText("+" + score.getScore());
                holder.gameName.setText(score.getName());
            }
        }
    }

    /**
     * Cache of one row's views, stored as that row's tag.
     */
    private class GameScoreHolder {
        TextView addDate;
        TextView gameAddScore;
        TextView gameName;
    }
}
