/*
 * Declares refresh plus three callbacks for a refresh load's start, success and failure.
 */
package com.youdao.bisheng.activity.base;

public interface RefreshableActivity {
    public void refresh();

    public void loadWithRefreshStart();
    public void loadWithRefreshSuccessful();
    public void loadWithRefreshFailed();
}
