/*
 * View contract for displaying a batch of word study cards.
 */
package com.youdao.wordbook.ui;

import com.youdao.wordbook.model.CardWordModel;

import java.util.List;

public interface ICardStudyUI {
    void showCardFragment(List<CardWordModel> cardList, int totalCount, boolean show_more);
}
