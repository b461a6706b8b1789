package com.youdao.ydchatroom.interfaces;

/**
 * Told the url of a link tapped in an announcement.
 */
public interface OnLinkClickListener {
    void onLinkClick(String url);
}
