/*
 * Callbacks for LoadWordbookListTask: one before loading starts, and one with the finished list,
 * whose first entry is the all-wordbooks summary.
 */
package com.youdao.wordbook.task;

import com.youdao.wordbook.model.Wordbook;

import java.util.List;

public interface WordbookListLoadListener {

    public void onPreLoadWordbookList();

    public void onPostLoadWordbookList(List<Wordbook> wordbooks);
}
