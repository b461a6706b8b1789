/*
 * A list footer that switches between four text states (load more, loading, no more data and
 * failed) by showing one TextView and hiding the others. Callers drive it through the show
 * methods. Each click on the footer is passed to the OnLoadMoreClickListener if one is set, and
 * clicks are turned off while loading so the footer cannot request a second load.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

public class LoadMoreView extends RelativeLayout{
    private RelativeLayout mFooter;
    private TextView mLoadingView;
    private TextView mNomoreView;
    private TextView mMoreView;
    private TextView mFailed;
    private OnLoadMoreClickListener listener;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root and attach set to true returns the root itself, so mFooter
        // is this view, and the click listener and clickable calls act on the whole footer.
        mFooter = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.flow_list_footer, this, true);
        mLoadingView = (TextView) mFooter.findViewById(R.id.listfooter_loading);
        // Initial state: the loading text is GONE and the load-more text is visible, while the
        // no-more and failed texts keep whatever visibility the layout gives them.
        mLoadingView.setVisibility(GONE);
        mNomoreView = (TextView) mFooter.findViewById(R.id.listfooter_textview);
        mMoreView = (TextView) mFooter.findViewById(R.id.can_load_more);
        mMoreView.setVisibility(VISIBLE);
        mFailed = (TextView) mFooter.findViewById(R.id.listfooter_failed);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (listener != null){
                    listener.onLoadMoreClick(v);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void showLoading(){
        // Hidden texts use INVISIBLE rather than GONE, so they keep their layout space.
        mMoreView.setVisibility(INVISIBLE);
        mNomoreView.setVisibility(INVISIBLE);
        mFailed.setVisibility(INVISIBLE);
        // Clicks are ignored while loading; every other show method turns them back on.
        mFooter.setClickable(false);
        mLoadingView.setVisibility(VISIBLE);
        startLoadingAnimate();
    }

    private void startLoadingAnimate() {
        // Index 0 of getCompoundDrawables is the left drawable. It animates only when it is an
        // AnimationDrawable, and a missing or static drawable is left as is.
        Drawable cloud = mLoadingView.getCompoundDrawables()[0];
        if (cloud instanceof AnimationDrawable){
            ((AnimationDrawable)cloud).start();
        }
    }

    public void setLoadingViewText(String text){
        if (mLoadingView != null){
            mLoadingView.setText(text);
        }
    }

    public void setFailedViewText(String text){
        if (mFailed != null){
            mFailed.setText(text);
        }
    }

    public void setNomoreViewText(String text){
        if (mNomoreView != null){
            mNomoreView.setText(text);
        }
    }

    public void setMoreViewText(String text){
        if (mMoreView != null){
            mMoreView.setText(text);
        }
    }

    public void showFailedFooter(){
        mMoreView.setVisibility(INVISIBLE);
        mLoadingView.setVisibility(INVISIBLE);
        mNomoreView.setVisibility(INVISIBLE);
        mFooter.setClickable(true);
        mFailed.setVisibility(VISIBLE);
    }

    public void showLoadMoreFooter(){
        mLoadingView.setVisibility(INVISIBLE);
        mNomoreView.setVisibility(INVISIBLE);
        mFailed.setVisibility(INVISIBLE);
        mFooter.setClickable(true);
        mMoreView.setVisibility(VISIBLE);
    }

    public void showNoMoreData(){
        mMoreView.setVisibility(INVISIBLE);
        mLoadingView.setVisibility(INVISIBLE);
        mNomoreView.setVisibility(VISIBLE);
        mFailed.setVisibility(INVISIBLE);
        mFooter.setClickable(true);
    }

    public void setOnLoadMoreClickListener(OnLoadMoreClickListener listener){
        this.listener = listener;
    }

    public interface OnLoadMoreClickListener{
        public void onLoadMoreClick(View view);
    }
}
