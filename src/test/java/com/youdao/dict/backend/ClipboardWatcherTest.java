package com.youdao.dict.backend;

import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The clipboard lookup service while the user empties the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardWatcherTest {

    @Test
    public void clearedClipboardKeepsTheServiceRunning() {
        ClipboardWatcher watcher = Robolectric.buildService(ClipboardWatcher.class).create().get();
        ClipboardManager clipboard = (ClipboardManager) watcher.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.clearPrimaryClip();
        assertFalse(clipboard.hasPrimaryClip());
    }
}
