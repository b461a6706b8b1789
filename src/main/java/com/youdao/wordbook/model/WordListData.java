/*
 * One row of a word list: either a word with its explanation and review-plan flag, or a section
 * title marked by mIsTitle. Equality and hashing use only the word text, so a title and a word
 * entry with the same text count as equal.
 */
package com.youdao.wordbook.model;

import android.text.TextUtils;

public class WordListData {
    boolean mIsInReviewPlan = false;
    boolean mIsTitle = false;

    String mWord;
    String mDetail; // explain

    // Word entry; a status of -1 means the word is not in the review plan.
    public WordListData(String word, String attr, int status) {
        mWord = word;
        mDetail = attr;
        // Any status other than -1, such as 0 or 2, counts as in the plan.
        mIsInReviewPlan = (status != -1);
    }

    // Section title entry.
    public WordListData(String title) {
        mWord = title;
        mIsTitle = true;
    }

    public boolean isInReviewPlan() {
        return mIsInReviewPlan;
    }

    public void setReviewPlanStatus(boolean isRemWord){
        mIsInReviewPlan = isRemWord;
    }

    public String getWord() {
        return mWord;
    }

    public String getDetail() {
        return mDetail;
    }

    public boolean isTitle(){
        return mIsTitle;
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj)
            return true;
        if (obj instanceof WordListData){
            WordListData o = (WordListData) obj;
            // TextUtils.equals treats two null words as equal, which matches hashCode returning 0
            // for null.
            return TextUtils.equals(mWord, o.getWord());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mWord == null ? 0 : mWord.hashCode();
    }
}
