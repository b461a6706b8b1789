/*
 * Serializable entry with a name, icon url, id, url, type and catalog list, filled by Gson (the
 * catalogs field carries a SerializedName key). Two negative ids mark special entries, tested by
 * isAllColumn and isColumnType; createColumnType builds one with only the id set.
 */
package com.youdao.dict.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EntranceEntity implements Serializable, EntranceName {
    /**
     * Sentinel id values compared against id.
     */
    public static final int ALL_COLUMN = -10010;
    public static final int COLUMN_TYPE = -10011;

    @Override
    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconurl;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<EntranceCatalog> getCatalogs() {
        return catalogs;
    }

    /**
     * Requires catalogs to be non-null; an entity from createColumnType has no catalog list.
     */
    public boolean isCatalogsEmpty() {
        return getCatalogs().isEmpty();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String name;
    private String iconurl;
    private long id;
    private String url;
    private String type;

    public boolean isAllColumn() {
        return id == ALL_COLUMN;
    }

    public boolean isColumnType() {
        return id == COLUMN_TYPE;
    }

    @SerializedName(value = "catalogs")
    private ArrayList<EntranceCatalog> catalogs;

    public static EntranceEntity createColumnType() {
        // All fields other than id stay at their defaults.
        EntranceEntity entity = new EntranceEntity();
        entity.id = COLUMN_TYPE;
        return entity;
    }
}
