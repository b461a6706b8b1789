/*
 * Reload panel for when there is no network. It inflates its layout into itself, starts hidden,
 * and forwards reload-button clicks to a callback set with setCallback; show and hide toggle
 * between VISIBLE and GONE.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

/**
 * 无网络显示时的控件
 */
public class NoNetworkWidget extends RelativeLayout {

    private TextView reloadBtn;
    private TextView alertText;
    private OnNoNetworkWidgetCallback callback;

    public interface OnNoNetworkWidgetCallback {
        public void onReloadBtnClick();
    }

    public NoNetworkWidget(Context context) {
        super(context);
        init(context);
    }

    public NoNetworkWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoNetworkWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // An existing background, for example one set in the layout XML, is kept.
        Drawable bgDrawable = this.getBackground();
        // 如果没有设置背景，就给一个默认背景颜色
        if (bgDrawable == null) {
            this.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.no_network_layout, this, true);
        reloadBtn = (TextView) view.findViewById(R.id.btn_reload);
        alertText = (TextView) view.findViewById(R.id.tv_alert);
        reloadBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is read when clicked, so it may be set or replaced at any time
                // after construction.
                if (callback != null) {
                    callback.onReloadBtnClick();
                }
            }
        });

        // initially hide this widget
        this.setVisibility(View.GONE);
    }

    public void setCallback(OnNoNetworkWidgetCallback c) {
        this.callback = c;
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

}
