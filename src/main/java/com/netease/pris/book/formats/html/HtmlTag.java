package com.netease.pris.book.formats.html;

import java.util.HashMap;

/**
 * The html tags a style is built for, by number; h1 is 6 and h2 to h6 are 7 to 11, which
 * CssStyle gives larger bold defaults. Unknown tags are 0.
 */
public class HtmlTag {
    public static final byte UNKNOWN = 0;
    public static final byte P = 1;
    public static final byte DIV = 2;
    public static final byte SPAN = 3;
    public static final byte A = 4;
    public static final byte IMG = 5;
    public static final byte H1 = 6;
    public static final byte H2 = 7;
    public static final byte H3 = 8;
    public static final byte H4 = 9;
    public static final byte H5 = 10;
    public static final byte H6 = 11;
    public static final byte BR = 12;
    public static final byte LI = 13;
    public static final byte TD = 14;
    public static final byte TH = 15;
    public static final byte BODY = 16;

    private static final HashMap<String, Byte> sTags = new HashMap<String, Byte>();

    static {
        String[] names = { "p", "div", "span", "a", "img", "h1", "h2", "h3", "h4", "h5", "h6", "br", "li", "td",
                "th", "body" };
        for (int i = 0; i < names.length; i++) {
            sTags.put(names[i], (byte) (i + 1));
        }
    }

    public static byte getTagByName(String name) {
        Byte tag = name == null ? null : sTags.get(name.toLowerCase());
        return tag == null ? UNKNOWN : tag;
    }
}
