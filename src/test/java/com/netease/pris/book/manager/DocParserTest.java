package com.netease.pris.book.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A Word document opened from a .ydfz archive, and a picture read at offsets of that document. */
@RunWith(RobolectricTestRunner.class)
public class DocParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real decoding: bytes that are no picture give null
    public void pictureOfADocInAnArchiveIsReadFromTheDoc() throws Exception {
        // one-paragraph.doc: a Word 97 document written by a word processor
        byte[] doc = IOUtils.toByteArray(getClass().getResourceAsStream("one-paragraph.doc"));
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        File archive = tmp.newFile("book.ydfz");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
        zip.putNextEntry(new ZipEntry("book.doc"));
        zip.write(doc);
        zip.write(png.toByteArray());   // the picture's bytes follow the document's
        zip.close();

        DocParser parser = new DocParser();
        assertTrue(parser.openBook(archive.getPath(), "secret"));
        Bitmap image = parser.getOriginalImage(doc.length + "|" + png.size());
        assertNotNull(image);
        assertEquals(4, image.getWidth());
    }
}
