package com.youdao.qanda.widget.htmltextview;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {
    /**
     * Raw HTML of the table this span stands for; null until setTableHtml is called.
     */
    protected String tableHtml;

    /**
     * Sets the table html tag
     *
     * @param html the table html tag
     */
    public void setTableHtml(String html) {
        tableHtml = html;
    }

    /**
     * Gets the table html tag
     *
     * @return the table html tag
     */
    public String getTableHtml() {
        return tableHtml;
    }

    public abstract ClickableTableSpan newInstance();
}
