package com.youdao.dict.queryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.youdao.dict.queryserver.offline.DictParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.zip.Deflater;

/** A data block cut short in the dictionary file ends the lookup instead of hanging it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDictInflateTest {

    @Test
    public void aTruncatedBlockGivesNoDataInsteadOfHanging() throws Exception {
        byte[] text = new byte[4096];
        Arrays.fill(text, (byte) 'x');
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] block = new byte[4096];
        final byte[] truncated = Arrays.copyOf(block, deflater.deflate(block) / 2);
        final byte[][] out = new byte[1][];

        Thread lookup = new Thread(new Runnable() {
            @Override
            public void run() {
                out[0] = DictParser.unZlibunCompresse(truncated);
            }
        });
        lookup.setDaemon(true);
        lookup.start();
        lookup.join(10000);

        assertNotNull(out[0]);
        assertEquals(0, out[0].length);
    }
}
