package com.youdao.bisheng.reader.book;

/**
 * An item of the epub's manifest: its id, its href relative to the opf and its media type.
 */
public class Resource {
    private final String id;
    private final String href;
    private final MediaType type;

    public Resource(String id, String href, MediaType type) {
        this.id = id;
        this.href = href;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }

    public MediaType getType() {
        return type;
    }
}
