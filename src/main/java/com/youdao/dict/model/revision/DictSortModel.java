/*
 * Read-only holder, filled once by the constructor, of a title, an int view type and dict id
 * strings; getDictIds hands back the same list the caller passed in.
 */
package com.youdao.dict.model.revision;

import java.util.List;

public class DictSortModel {
    private String title;
    private int viewType;
    private List<String> dictIds;

    public DictSortModel(String title, int viewType, List<String> dictIds) {
        this.title = title;
        this.viewType = viewType;
        this.dictIds = dictIds;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public List<String> getDictIds() {
        return dictIds;
    }
}
