package com.youdao.ydliveplayer.model;

import java.util.List;

/**
 * A lesson with the tags of its teachers (read from JSON).
 */
public class FullTalkInfo {
    private LessonInfo talk;
    private List<TagInfo> tags;

    public LessonInfo getTalk() {
        return talk;
    }

    public List<TagInfo> getTags() {
        return tags;
    }
}
