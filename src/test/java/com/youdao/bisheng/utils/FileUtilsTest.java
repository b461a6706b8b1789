package com.youdao.bisheng.utils;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The reader's data moved to another storage root; a downloaded book looked up there. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void aMoveWhoseCopyFailsIsNotReportedAsMoved() throws Exception {
        File oldRoot = Files.createTempDirectory("old").toFile();
        assertTrue(new File(oldRoot, "Youdao/Dict").mkdirs());
        // a root whose folders cannot be made: a plain file
        File newRoot = File.createTempFile("new", "");
        final Boolean[] moved = new Boolean[1];
        FileUtils.moveData(oldRoot.getPath(), newRoot.getPath(), done -> moved[0] = done);

        idleUntil(() -> moved[0] != null);
        assertEquals(false, moved[0]);
        assertTrue(new File(oldRoot, "Youdao/Dict").isDirectory());
    }

    @Test
    public void aBookWhoseIdEndsAnotherDownloadedBooksIdIsNotFound() throws Exception {
        File root = Files.createTempDirectory("root").toFile();
        assertTrue(new File(root, "Youdao/Dict/bisheng.book/112-a").mkdirs());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_path_key", root.getPath()).commit();

        assertTrue(FileUtils.isBookExist("112"));
        assertFalse(FileUtils.isBookExist("12"));
    }
}
