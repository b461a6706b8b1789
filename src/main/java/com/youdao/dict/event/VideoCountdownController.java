/*
 * Pairs an id with a flag that enables or disables the countdown for that id.
 */
package com.youdao.dict.event;

public class VideoCountdownController {

    public long id;
    public boolean enableCountdown;
    
    public VideoCountdownController(long id, boolean enable) {
        this.id = id;
        this.enableCountdown = enable;
    }
}
