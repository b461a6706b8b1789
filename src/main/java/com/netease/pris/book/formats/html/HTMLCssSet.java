package com.netease.pris.book.formats.html;

import java.util.HashMap;
import java.util.Vector;

/**
 * The rules of a style sheet, by selector ("p", "#id", "span.note", ".nightMode p.c").
 * A selector given again merges its new declarations over the old ones.
 */
public class HTMLCssSet {
    private final HashMap<String, CssStyle> mStyles = new HashMap<String, CssStyle>();

    /**
     * Adds the rules of css text "sel1, sel2 { name: value; ... } ..."; comments are skipped.
     */
    public void parse(String css) {
        if (css == null) {
            return;
        }
        css = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int pos = 0;
        while (true) {
            int open = css.indexOf('{', pos);
            if (open == -1) {
                break;
            }
            int close = css.indexOf('}', open);
            if (close == -1) {
                break;
            }
            Vector<String> names = CssStyle.parseNameString(css, pos, open);
            if (names != null) {
                for (String name : names) {
                    if (name.startsWith("@")) {
                        continue;
                    }
                    int dot = name.lastIndexOf(' ');
                    String element = name.substring(dot + 1);
                    int cut = element.indexOf('.');
                    byte tag = HtmlTag.getTagByName(cut >= 0 ? element.substring(0, cut) : element);
                    CssStyle style = CssStyle.parseStyleString(css, open + 1, close, tag);
                    if (style == null) {
                        continue;
                    }
                    CssStyle old = mStyles.get(name);
                    mStyles.put(name, old == null ? style : CssStyle.CombineStyles(style, old));
                }
            }
            pos = close + 1;
        }
    }

    public CssStyle GetCssByTagName(String name) {
        return mStyles.get(name);
    }
}
