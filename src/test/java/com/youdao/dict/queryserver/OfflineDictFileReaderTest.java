package com.youdao.dict.queryserver;

import static org.junit.Assert.assertEquals;

import com.youdao.dict.queryserver.offline.DictFileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

/** The dictionary header's title is read with its one-byte length taken as unsigned. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDictFileReaderTest {

    @Test
    public void aTitleOf200BytesIsReadWhole() throws Exception {
        byte[] data = new byte[201];
        data[0] = (byte) 200;
        Arrays.fill(data, 1, data.length, (byte) 'a');

        String title = DictFileReader.readString(new DataInputStream(new ByteArrayInputStream(data)), new byte[256]);

        assertEquals(200, title.length());
    }
}
