package com.netease.pdf;

/**
 * A link of a page that points to a url.
 */
public class LinkInfoExternal {
}
