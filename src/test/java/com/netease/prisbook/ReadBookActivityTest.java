package com.netease.prisbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.GridView;

import com.netease.pris.book.formats.umd.UmdUtil;
import com.netease.pris.book.manager.BookExtType;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.manager.ReadModuleManager;
import com.netease.pris.book.model.MimeType;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A book the test makes is sent to the reading screen, which lays out its first page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DictApplication.class)
public class ReadBookActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void txtFirstPageIsLaidOut() throws Exception {
        File txt = textFile("small.txt", "It was a bright day.\nThe second line.\n");
        try {
            assertEquals("It was a bright day.", firstLineOf(txt));
        } finally {
            // the txt parser keeps its spine and toc cache beside the process
            BookUtil.deleteToc(BookUtil.generateID(txt.getPath()));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real font metrics give the lines their height
    public void tapsOnTheEdgesTurnThePages() throws Exception {
        File txt = tmp.newFile("long.txt");
        FileOutputStream out = new FileOutputStream(txt);
        for (int i = 1; i <= 300; i++) {
            out.write(("Line " + i + ".\n").getBytes("UTF-8"));
        }
        out.close();
        try {
            BookPageView page = pageOf(txt);
            assertEquals("Line 1.", page.getBookMark().mMarkText.trim());

            tap(page, page.getWidth() - 5);
            String second = page.getBookMark().mMarkText.trim();
            assertTrue(second, second.matches("Line ([2-9]|\\d\\d+)\\."));
            tap(page, 5);
            assertEquals("Line 1.", page.getBookMark().mMarkText.trim());
            tap(page, 5);   // no page before the first
            assertEquals("Line 1.", page.getBookMark().mMarkText.trim());
        } finally {
            BookUtil.deleteToc(BookUtil.generateID(txt.getPath()));
        }
    }

    @Test
    public void missingBookLeavesThePageEmpty() throws Exception {
        BookPageView page = pageOf(new File(tmp.getRoot(), "gone.txt"));
        assertNull(page.getBookMark());
        tap(page, page.getWidth() - 5);   // nothing to turn
        assertNull(page.getBookMark());
    }

    @Test
    public void corruptUmdLeavesThePageEmpty() throws Exception {
        assertNull(pageOf(textFile("bad.umd", "not a umd book")).getBookMark());
    }

    private static void tap(BookPageView page, float x) {
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void epubFirstPageIsLaidOut() throws Exception {
        File epub = tmp.newFile("book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/>"
                + "</rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Small Book</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
        put(zip, "OEBPS/toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>One</text></navLabel>"
                + "<content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/ch1.xhtml", "<html><body><p>It was a bright day.</p></body></html>");
        zip.close();

        assertEquals("It was a bright day.", firstLineOf(epub));
    }

    @Test
    public void umdFirstPageIsLaidOut() throws Exception {
        assertEquals("It was a bright day.",
                firstLineOf(umdBook("small.umd", "It was a bright day.\u2029The second line.\u2029")));
    }

    @Test
    public void umdTextAfterTheLastLineBreakIsShown() throws Exception {
        assertEquals("It was a bright day.", firstLineOf(umdBook("one.umd", "It was a bright day.")));
    }

    @Test
    public void jumpCellIsHighlightedWhileTheNavigationBarIsOpen() throws Exception {
        File txt = textFile("jump.txt", "It was a bright day.\n");
        try {
            BookPageView page = pageOf(txt);
            tap(page, page.getWidth() / 2f);   // the menu
            GridView menu = (GridView) ((ReadBookActivity) page.getContext()).findViewById(R.id.book_menu_grid);
            menu.performItemClick(null, 2, 2);   // jump: the navigation bar opens
            assertNotNull(menu.getAdapter().getView(2, null, menu).getBackground());
        } finally {
            BookUtil.deleteToc(BookUtil.generateID(txt.getPath()));
        }
    }

    /** A one-chapter UMD text book holding the given text. */
    private File umdBook(String name, String content) throws Exception {
        byte[] text = content.getBytes("UTF-16LE");
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(text);
        deflater.close();
        byte[] title = "One".getBytes("UTF-16LE");
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        titles.write(title.length);
        titles.write(title);

        ByteArrayOutputStream umd = new ByteArrayOutputStream();
        umd.write(new byte[] { (byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE });
        block(umd, 1, new byte[] { 1 });                       // a text book
        block(umd, 2, "Small Book".getBytes("UTF-16LE"));      // title
        block(umd, 11, UmdUtil.intToBytes(text.length));       // content length
        block(umd, 131, new byte[4]);                          // chapter offsets
        data(umd, UmdUtil.intToBytes(0));
        block(umd, 132, new byte[4]);                          // chapter titles, then the text
        data(umd, titles.toByteArray());
        data(umd, packed.toByteArray());
        block(umd, 12, UmdUtil.intToBytes(umd.size() + 9));    // file length
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        umd.writeTo(out);
        out.close();
        return file;
    }

    @Test
    public void htmlHandedToTheOpenScreenIsLaidOut() throws Exception {
        File txt = textFile("first.txt", "A first book.\n");
        File html = textFile("small.html",
                "<html><body><p>It was a bright day.</p><p>The second line.</p></body></html>");
        Application app = RuntimeEnvironment.getApplication();
        try {
            ReadBookActivity.startReadBookActivity(app, txt.getPath(), null);
            ActivityController<ReadBookActivity> screen = Robolectric.buildActivity(ReadBookActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();

            // Another book is handed to the open screen through the reading modules, as the toc does.
            Intent intent = new Intent();
            intent.putExtra("extra_subscribe", Uri.parse(html.getPath()));
            ReadModuleManager.getInstance().beginRead(app, MimeType.TEXT_HTML, MimeType.NULL,
                    BookExtType.EXT_TYPE_LOCAL, intent);
            screen.newIntent(shadowOf(app).getNextStartedActivity());

            BookPageView page = (BookPageView) screen.get().findViewById(R.id.book_page_view);
            assertEquals("It was a bright day.", page.getBookMark().mMarkText.trim());
        } finally {
            BookUtil.deleteToc(BookUtil.generateID(txt.getPath()));
        }
    }

    /** A UMD function block: '#', id, flag, length with its 5-byte head, content. */
    private static void block(ByteArrayOutputStream umd, int id, byte[] content) throws Exception {
        umd.write(new byte[] { 0x23, (byte) id, 0, 1, (byte) (content.length + 5) });
        umd.write(content);
    }

    /** A UMD data block: '$', a check number, length with its 9-byte head, data. */
    private static void data(ByteArrayOutputStream umd, byte[] content) throws Exception {
        umd.write(0x24);
        umd.write(UmdUtil.intToBytes(umd.size()));
        umd.write(UmdUtil.intToBytes(content.length + 9));
        umd.write(content);
    }

    /** A file of the test's folder holding the text (UTF-8). */
    private File textFile(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Opens the book as the file import does, and answers the text of the first page's top line. */
    private String firstLineOf(File book) {
        return pageOf(book).getBookMark().mMarkText.trim();
    }

    private static BookPageView pageOf(File book) {
        Application app = RuntimeEnvironment.getApplication();
        ReadBookActivity.startReadBookActivity(app, book.getPath(), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReadBookActivity activity = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
        return (BookPageView) activity.findViewById(R.id.book_page_view);
    }

    public static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
