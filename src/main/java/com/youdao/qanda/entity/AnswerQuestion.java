package com.youdao.qanda.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of an AnswerResult: one answer together with the title of the question it answers.
 */
public class AnswerQuestion {
    @SerializedName("answer")
    private Answer mAnswer;
    @SerializedName("question")
    private String mQuestion;

    public Answer getAnswer() {
        return mAnswer;
    }

    public String getQuestion() {
        return mQuestion;
    }
}
