package com.youdao.bisheng.reader.book;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of an epub's opf: its titles in document order.
 */
public class Metadata {
    private List<String> titles = new ArrayList<String>();

    public void addTitle(String title) {
        titles.add(title);
    }

    /**
     * The first title, or "" when the book has none.
     */
    public String getFirstTitle() {
        return titles.isEmpty() ? "" : titles.get(0);
    }
}
