package com.youdao.dict.event;

/**
 * Starts or stops the video countdown.
 */

public class VideoCountdown {
    
    /**
     * Must be given to the constructor; there is no default value.
     */
    public boolean start;
    
    public VideoCountdown(boolean b) {
        start = b;
    }
}
