/*
 * Declares a single no-argument append callback that implementing classes must define.
 */
package com.youdao.bisheng.activity.base;

public interface AppendableActivity {
    public void append();
}
