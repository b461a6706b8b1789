package com.youdao.bisheng.reader.book;

/**
 * The media type of a manifest item, e.g. "application/xhtml+xml".
 */
public class MediaType {
    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
