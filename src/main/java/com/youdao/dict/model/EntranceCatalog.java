package com.youdao.dict.model;

import java.io.Serializable;

/**
 * One catalog of an entry, read with Gson from the entry's "catalogs": its name on the tab, and
 * the type and value sent with the request of its items, or the url a catalog opens instead. A new catalog has neither, so the
 * request goes without them.
 */
public class EntranceCatalog implements Serializable, EntranceName {
    private String name;
    private String type;
    private String value;
    private String url;

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }
}
