package com.youdao.wordbook.dialog;

/**
 * Shared callback for the wordbook dialogs. requestCode tells the receiver which dialog fired.
 */
public interface IDialogFragmentListener {
    /**
     * positive Button 点击事件
     * 
     * @param requestCode 请求标志码
     * @param value dialog输入的参数
     * @param position 如果有delete功能的话，position表示position
     */
    void onPositiveBtnClick(int requestCode, String value, int position);

    /**
     * negative Button 点击事件
     * 
     * @param requestCode
     * @param value
     */
    void onNegativeBtnClick(int requestCode, String value);
}
