package com.youdao.bisheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 记录是否滚到顶部的列表
 */
public class BiShengListView extends ListView {

    public boolean isScrollTop = true;

    public BiShengListView(Context context) {
        super(context);
    }

    public BiShengListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
