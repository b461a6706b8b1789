/*
 * Lightweight summary of a book that pairs its base, metadata and cover image path with optional
 * download information. Unlike BookInfo, the cover is a plain string and there is no manifest or
 * spine. The book's id comes from the download data rather than from the base.
 */
package com.youdao.bisheng.reader.book;

import com.youdao.bisheng.web.download.DownloadInfo;

/**
 * 书籍的概览信息
 */
public class BookOverview {

    private BookBase base;

    private Metadata metadata;

    private String coverImage;

    private DownloadInfo download;

    /**
     * Leaves every field null, so getAbsoluteHref throws NullPointerException until setBase has
     * run.
     */
    public BookOverview() {
    }

    public BookOverview(BookBase base, Metadata metadata, String coverImage, DownloadInfo download) {
        this.base = base;
        this.metadata = metadata;
        this.coverImage = coverImage;
        this.download = download;
    }

    /**
     * Returns null when no download is attached, so a book that has not been downloaded has no id
     * here.
     */
    public String getId() {
        return download == null ? null : download.getId();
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

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public DownloadInfo getDownload() {
        return download;
    }

    public void setDownload(DownloadInfo download) {
        this.download = download;
    }


}
