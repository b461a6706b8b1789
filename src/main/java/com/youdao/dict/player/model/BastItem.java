/*
 * Holds a numeric result code; isOk counts exactly 1 as success and every other value as failure.
 */
package com.youdao.dict.player.model;

public class BastItem {
    public int code;

    public boolean isOk() {
        return 1 == code;
    }
}
