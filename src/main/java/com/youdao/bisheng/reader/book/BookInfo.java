/*
 * Holds everything loaded for one book: a base with its name and path, its metadata, its manifest
 * of resources and its spine. Only the base is built by the constructor, and the other parts are
 * attached later through setters. Relative hrefs are resolved through the base. Cover and
 * table-of-contents lookups read the manifest, so setManifest must run before them.
 */
package com.youdao.bisheng.reader.book;

import java.util.List;

/**
 * 书籍的所有信息
 */
public class BookInfo {
    private BookBase base;

    private Metadata metadata;

    private Manifest manifest;

    /**
     * Resources in reading order; null until setSpine is called.
     */
    private List<Resource> spine;


    public BookInfo(String name, String path) {
        base = new BookBase(name, path);
    }

    public String getAbsoluteHref(String href) {
        return base.getAbsoluteHref(href);
    }

    public BookBase getBase() {
        return base;
    }

    public void setBase(BookBase base) {
        this.base = base;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    public List<Resource> getSpine() {
        return spine;
    }

    public void setSpine(List<Resource> spine) {
        this.spine = spine;
    }

    /**
     * Looks up the fixed id "cover-image"; returns null when no item has that id.
     */
    public Resource getCoverImage() {
        return manifest.getItemById("cover-image");
    }

    /**
     * Matches only an item whose href is exactly "nav.xhtml", found by a linear scan.
     */
    public Resource getTOC() {
        return manifest.getItemByHref("nav.xhtml");
    }

}
