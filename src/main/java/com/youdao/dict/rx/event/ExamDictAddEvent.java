/*
 * Event carrying a Context and an examTypes string, both set once in the constructor and exposed
 * only through getters.
 */
package com.youdao.dict.rx.event;

import android.content.Context;

public class ExamDictAddEvent extends BaseEvent {

    private Context context;

    private String examTypes;

    public ExamDictAddEvent(Context context, String examTypes) {
        this.context = context;
        this.examTypes = examTypes;
    }

    public Context getContext() {
        return context;
    }

    public String getExamTypes() {
        return examTypes;
    }
}
