// Stand-in for the ad SDK's app-download runner (com.youdao.sdk.other.aw, not served by any registry).
// al never returns a task here, so this is never started.
package com.youdao.sdk.other;

import android.content.Context;

public class aw {
    private final al.a_2 task;

    public aw(Context context, al.a_2 task) {
        this.task = task;
    }

    public void a() {
    }
}
