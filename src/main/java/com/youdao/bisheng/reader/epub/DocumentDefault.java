/*
 * Default cover ids and a default navigation-document href, grouped into nested classes by what
 * kind of value they hold.
 */
package com.youdao.bisheng.reader.epub;

public class DocumentDefault {
    public static class Id {
        public static final String COVER = "cover";

        public static final String COVER_IMAGE = "cover-image";
    }

    public static class Href {
        public static final String toc = "nav.xhtml";
    }
}
