/*
 * Holds one chat row's root view and its chat_content TextView, which both message adapters in
 * this package fill with formatted text in onBindViewHolder.
 */
package com.youdao.dict.player.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;

public class MessageListViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = "MessageListViewHolder";
    private Context mContext;
    protected View mRoot;
    protected TextView mChatContentView;

    public MessageListViewHolder(Context context, View view) {
        super(view);

        mContext = context;
        mRoot = view;

        mChatContentView = (TextView) mRoot.findViewById(R.id.chat_content);
    }
}
