/*
 * Shows the user's messages in a pull-to-refresh list that pages through results. onCreate builds
 * an adapter over mMessageList, initView wires the header, error text and list, and getMessageData
 * loads the first page. Each load asks for GET_MESSAGE_NUM messages starting at the current list
 * size and appends them, so a refresh fetches the next page rather than reloading. Messages with a
 * URL get a grey background and a touch listener that opens the URL in GameWebViewActivity.
 */
package com.netease.atm.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.atm.sdk.http.HttpUtils;
import com.netease.atm.sdk.meta.GameMessage;
import com.netease.atm.sdk.protocol.GameDataFetcher;
import com.netease.atm.sdk.ui.BasicImageView;
import com.netease.atm.sdk.ui.DragRefreshListView;
import com.netease.atm.sdk.ui.GameHeaderLayout;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GameMessageActivity extends Activity {
    /**
     * Page size for each request.
     */
    private final int GET_MESSAGE_NUM = 10;
    private Context mContext;
    private TextView mExceptionText;
    private DragRefreshListView mDragRefreshListView;
    /**
     * Grows with every loaded page; its size is the offset of the next request.
     */
    private List<GameMessage> mMessageList = new ArrayList<GameMessage>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must precede setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(ResourceUtil.getTypeLayout(getApplicationContext(), "atm_game_message"));
        mContext = getApplicationContext();
        overridePendingTransition(ResourceUtil.getTypeAnim(mContext, "atm_fade_in"),
                ResourceUtil.getTypeAnim(mContext, "atm_fade_out"));
        mAdapter = new BaseAdapter() {

            @Override
            @SuppressLint("ViewHolder")
            public View getView(final int position, View convertView, ViewGroup parent) {
                GameMessage message = mMessageList.get(position);
                // A recycled row is reused as is; every branch below resets its text, background
                // and touch listener, so no state from an earlier message carries over.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(
                            ResourceUtil.getTypeLayout(mContext, "atm_message_item"), null);
                }
                final TextView detailView = (TextView) convertView.findViewById(ResourceUtil
                        .getTypeId(mContext, "atm_message_info"));
                TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getTypeId(
                        mContext, "atm_message_date"));
                detailView.setText(message.getDetail());
                // Date, then two full-width spaces, then the title.
                nameView.setText(new StringBuilder(String.valueOf(message.getDate())).append(
                        "　　").append(message.getTitle()).toString());
                BasicImageView image = (BasicImageView) convertView.findViewById(ResourceUtil
                        .getTypeId(mContext, "atm_message_icon"));
                image.loadByUrl(message.getIconUrl());
                // Linked rows are grey and tappable; plain rows are white and drop any listener a
                // recycled row carried, so they cannot open an earlier message's URL.
                if (StringUtil.isNotBlank(mMessageList.get(position).getUrl())) {
                    detailView.setBackgroundColor(Color.parseColor("#eeeeee"));
                    hover(convertView, detailView, mMessageList.get(position).getUrl());
                } else {
                    detailView.setBackgroundColor(Color.parseColor("#ffffff"));
                    convertView.setOnTouchListener(null);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mMessageList.get(position);
            }

            @Override
            public int getCount() {
                return mMessageList.size();
            }
        };
        initView();
        getMessageData();
    }

    private void initView() {
        GameHeaderLayout header = (GameHeaderLayout) this.findViewById(ResourceUtil.getTypeId(
                mContext, "atm_message_header"));
        header.setTitle("我的消息");
        mExceptionText = (TextView) findViewById(ResourceUtil.getTypeId(mContext,
                "atm_message_exception"));
        mExceptionText.setVisibility(View.GONE);
        mDragRefreshListView = (DragRefreshListView) findViewById(ResourceUtil.getTypeId(
                mContext, "atm_message_listview"));
        mDragRefreshListView.setAdapter(mAdapter);
        // The loading state stays until the first onRefreshComplete.
        mDragRefreshListView.showLoading();
        mDragRefreshListView.setVisibility(View.VISIBLE);
        // Pulling to refresh loads the next page, not a fresh copy.
        mDragRefreshListView.setonRefreshListener(new DragRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getMessageData();
            }
        });
    }

    /**
     * E.g. after two full pages the list holds 20, so the next call asks for 10 messages from
     * offset 20; an HttpCodeException leaves the result null.
     */
    private void getMessageData() {
        AsyncTask<Integer, Void, List<GameMessage>> task = new AsyncTask<Integer, Void, List<GameMessage>>() {

            @Override
            protected List<GameMessage> doInBackground(Integer... params) {
                List<GameMessage> list = null;
                try {
                    SDKLogger.i(GameMessageActivity.class, "size=" + mMessageList.size());
                    list = GameDataFetcher.getMessageList(GET_MESSAGE_NUM, mMessageList.size());
                } catch (HttpUtils.HttpCodeException e) {
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<GameMessage> list) {
                // A non-empty result is appended; null or empty matters only when nothing is
                // loaded yet, where the list is hidden and null shows a network error while empty
                // shows a no-messages note.
                if (list != null && list.size() > 0) {
                    mMessageList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (mMessageList.size() == 0) {
                        SDKLogger.i(GameMessageActivity.class, "message list is null");
                        mDragRefreshListView.setVisibility(View.GONE);
                        if (list == null) {
                            mExceptionText.setText("获取消息失败，网络异常");
                        } else {
                            mExceptionText.setText("你还没有收到任何消息哦");
                        }
                        mExceptionText.setVisibility(View.VISIBLE);
                    } else {
                        SDKLogger.i(GameMessageActivity.class, "no more message");
                    }
                }
                // Called on every outcome so the list always leaves its refreshing state.
                mDragRefreshListView.onRefreshComplete();
            }
        };
        task.execute();
    }
    
    /**
     * DOWN darkens the row, UP opens the URL and restores the grey, CANCEL only restores it;
     * returning true consumes every event so the row gets no other touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void hover(View view, final View detailView, final String url) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    detailView.setBackgroundColor(Color.parseColor("#cccccc"));
                } else if (action == MotionEvent.ACTION_UP) {
                    GameWebViewActivity.start(GameMessageActivity.this, url, "我的消息");
                    detailView.setBackgroundColor(Color.parseColor("#eeeeee"));
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    detailView.setBackgroundColor(Color.parseColor("#eeeeee"));
                }
                return true;
            }
        });
    }
}
