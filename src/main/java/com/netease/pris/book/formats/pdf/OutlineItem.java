/*
 * Outline entry with a nesting level, a title, a target page and a VIP marker string. A null title
 * is stored as an empty string.
 */
package com.netease.pris.book.formats.pdf;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;
    public final String isVip;
    OutlineItem(int _level, String _title, int _page, String _isVip) {
        level = _level;
        if (_title == null)
            title = "";
        else
            title = _title;
        page = _page;
        isVip = _isVip;
    }
};
