package com.netease.pdf;

/**
 * A link of a page that points into another document.
 */
public class LinkInfoRemote {
}
