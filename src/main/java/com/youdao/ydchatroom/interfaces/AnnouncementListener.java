/*
 * Declares a single no-argument callback for signalling that a new announcement exists.
 */
package com.youdao.ydchatroom.interfaces;

public interface AnnouncementListener {
    void onNewAnnouncement();
}
