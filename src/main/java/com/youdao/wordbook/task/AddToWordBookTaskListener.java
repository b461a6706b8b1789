/*
 * Callbacks through which AddToWordBookTask reports either a chosen tag or that a wordbook must be
 * picked from a list.
 */
package com.youdao.wordbook.task;

public interface AddToWordBookTaskListener {

    void onAddToWordbook(String tag);

    void onShowWordbookList();
}
