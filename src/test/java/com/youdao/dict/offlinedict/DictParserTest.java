package com.youdao.dict.offlinedict;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A dictionary file whose header is cut short is dropped without crashing its loader. */
@RunWith(RobolectricTestRunner.class)
public class DictParserTest {

    @Test
    public void aTruncatedDictionaryFileIsDroppedAndFindsNothing() throws Exception {
        File file = File.createTempFile("broken", ".dat");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();

        DictParser parser = new DictParser(file.getAbsolutePath(), file.getName());

        assertNull(parser.lookUpWords("word"));
    }
}
