package com.youdao.dict.queryserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youdao.dict.queryserver.offline.OfflineDictManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** OfflineDictManager checks the dictionaries on disk against the shipped list. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDictListTest {

    @Test
    public void aDictionaryFileThatFailsItsListedChecksumIsDeleted() throws Exception {
        OfflineDictManager.checkOfflineDictDownDir();
        File broken = new File(OfflineDictManager.offlineDictPath() + "ec21.dat");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not the dictionary".getBytes("UTF-8"));
        out.close();

        OfflineDictManager manager = OfflineDictManager.getInstance();
        manager.reloadDict();

        assertTrue(manager.containsDict(OfflineDictManager.OFFLINE_DICT_ID_HANYING));
        assertTrue(manager.containsDict(OfflineDictManager.OFFLINE_DICT_ID_TIBET_CTC));
        assertFalse(broken.exists());
    }
}
