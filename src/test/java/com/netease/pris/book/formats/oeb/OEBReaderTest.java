package com.netease.pris.book.formats.oeb;

import static org.junit.Assert.assertEquals;
import static com.netease.prisbook.ReadBookActivityTest.put;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.pris.book.formats.xhtml.PrisXHTMLReader;
import com.netease.pris.book.formats.xhtml.XHTMLReader;
import com.netease.pris.book.model.Book;
import com.netease.pris.book.model.PrisTextChapter;
import com.netease.pris.book.natives.NEFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipOutputStream;

/** An epub the test makes is opened: its metadata, spine and table of contents, and the first chapter's file. */
@RunWith(RobolectricTestRunner.class)
public class OEBReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsEpubSpineAndToc() throws Exception {
        File epub = tmp.newFile("book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/>"
                + "</rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Small Book</dc:title>"
                + "<dc:creator>An Author</dc:creator><dc:description>About it.</dc:description></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/ch%201.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
        put(zip, "OEBPS/toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel>"
                + "<content src=\"text/ch%201.xhtml\"/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/text/ch 1.xhtml", "<html><body><p>It was a bright day.</p></body></html>");
        zip.close();

        Book book = new OEBReader().read(epub.getPath(), null, true);

        assertEquals("Small Book", book.getTitle());
        assertEquals("An Author", book.getAuthor().get(0));
        assertEquals("About it.", book.getDescription());
        assertEquals(1, book.getSpine().size());
        assertEquals("Chapter One", book.getToc().get(0).Text);
        assertEquals(epub.getPath() + ":OEBPS/", book.getFilePreFix());
        NEFile chapter = NEFile.createFileByPath(book.getFilePreFix() + book.getSpine().get(0).ContentHRef);
        InputStream in = chapter.getInputStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(text.contains("It was a bright day."));
        OEBReader.close(epub.getPath());
    }

    @Test
    public void aChapterKeepsTheStyleOfItsHead() throws Exception {
        File chapter = tmp.newFile("ch.xhtml");
        FileOutputStream out = new FileOutputStream(chapter);
        out.write("<html><head><style>p { text-indent: 2em; }</style></head><body><p>A day.</p></body></html>"
                .getBytes("UTF-8"));
        out.close();

        PrisTextChapter read = new PrisXHTMLReader().readFile(chapter.getPath());

        assertNotNull(read.getHTMLCssSet().GetCssByTagName("p"));
        assertNotNull(new XHTMLReader().readFile(chapter.getPath()).getHTMLCssSet().GetCssByTagName("p"));
    }
}
