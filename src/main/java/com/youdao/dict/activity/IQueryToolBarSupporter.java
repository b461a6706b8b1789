package com.youdao.dict.activity;

import com.youdao.dict.widget.DictQueryInputView;

/**
 * 支持调用 IQueryToolBar 的基类实现的接口
 */
public interface IQueryToolBarSupporter {
    /**
     * 获取输入框
     * @return input view
     */
    DictQueryInputView getQueryInputView();

    /**
     * 设置查询功能菜单栏监听
     * @param listener listener
     */
    void setQueryToolBarListener(IQueryToolBarListener listener);

    /** 是否支持从 intent 中获取 query 等，ocr 跳转时候直跳不支持*/
    boolean isSupporterRestore();

    /**
     * 查询工具条上相应 listener
     */
    interface IQueryToolBarListener {
        /**
         * Same values as the top-level IQueryToolBarListener constants. Keep them identical so a
         * from value means the same under either interface.
         */
        int COME_FROM_UNKNOWN = -1;
        int COME_FROM_SEARCH_BT = 0;
        int COME_FROM_KEY_BOARD = 1;
        int COME_FROM_OCR_HOME = 2;
        int COME_FROM_COPY_APP = 3;
        int COME_FROM_OCR_NOTIFY = 20;
        int COME_FROM_OCR_DESKTOP = 21;
        int COME_FROM_COPY_OUT_OF_APP = 30;

        void onQueryInputTextChanged(CharSequence text);

        /**
         * from is one of the COME_FROM_* values above.
         */
        void onQueryBtClick(int from);

        void onBackArrowBtClick();

        void onClearAllBtClick();
    }
}
