package com.youdao.bisheng.utils;

import static com.youdao.dict.TestLoops.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The reader's data moved to another storage root. */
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
}
