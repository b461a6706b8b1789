package com.youdao.dict.activity;

/**
 * 查询工具条上相应 listener
 */
public interface IQueryToolBarListener {

    /** 进入查询界面，不论来自搜索框 还是viewpager 都无法判断来源*/
    public static final int COME_FROM_UNKNOWN = -1;

    /** 从搜索框进入 */
    public static final int COME_FROM_SEARCH_BT = 0;

    /** 从viewpager 手动输入进入*/
    public static final int COME_FROM_KEY_BOARD = 1;

    /** 从viewpager 照相进入*/
    public static final int COME_FROM_OCR_HOME = 2;

    /** 从viewpager 剪切板进入*/
    public static final int COME_FROM_COPY_APP = 3;

    /** 从viewpager OCR通知进入*/
    public static final int COME_FROM_OCR_NOTIFY = 20;

    /** 从viewpager OCR桌面组件进入*/
    public static final int COME_FROM_OCR_DESKTOP = 21;

    /** 应用外剪切板进入*/
    public static final int COME_FROM_COPY_OUT_OF_APP = 30;


    /**
     * Receives each change to the query input text. The COME_FROM_* values above are repeated in
     * IQueryToolBarSupporter.IQueryToolBarListener, so keep both sets equal.
     */
    void onQueryInputTextChanged(CharSequence text);

    /**
     * 查询按钮点击回调
     * @param from 来源，取值见 COME_FROM_* 常量
     */
    void onQueryBtClick(int from);
    /**
     * Back arrow and clear-all buttons on the query toolbar.
     */
    void onBackArrowBtClick();
    void onClearAllBtClick();

}
