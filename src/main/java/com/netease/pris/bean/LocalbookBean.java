/*
 * Plain data holder for a local book's name, size, path and type name, all stored as public
 * strings.
 */
package com.netease.pris.bean;

public class LocalbookBean {
    public String bookName;
    public String size;
    public String path;
    public String typeName;
}
