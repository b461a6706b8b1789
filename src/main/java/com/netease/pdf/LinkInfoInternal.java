package com.netease.pdf;

/**
 * A link of a page that points to a page of this document.
 */
public class LinkInfoInternal {
}
