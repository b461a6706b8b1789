/*
 * A Runnable that also exposes the key it was submitted under.
 */
package com.youdao.dict.backgroundmanager;

public interface BackgroundRunnable extends Runnable {
    public Object getKey();
}
