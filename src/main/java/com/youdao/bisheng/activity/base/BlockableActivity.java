/*
 * Declares a dialog id getter and three load callbacks: start, success, failure.
 */
package com.youdao.bisheng.activity.base;

public interface BlockableActivity {
    public long getBlockDialogId();
    public void onLoadWithDialog();
    public void onLoadWithDialogSucessful();
    public void onLoadWithDialogFailed();
}
