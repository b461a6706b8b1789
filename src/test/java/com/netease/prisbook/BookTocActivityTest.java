package com.netease.prisbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

/** The reading screen's toc button opens the book's contents and bookmarks; a picked chapter is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DictApplication.class)
public class BookTocActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tocListsChaptersAndBookmarksAndOpensThePickedChapter() throws Exception {
        File epub = tmp.newFile("two.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        ReadBookActivityTest.put(zip, "META-INF/container.xml", "<container><rootfiles>"
                + "<rootfile full-path=\"content.opf\"/></rootfiles></container>");
        ReadBookActivityTest.put(zip, "content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        ReadBookActivityTest.put(zip, "toc.ncx", "<ncx><navMap>"
                + "<navPoint id=\"n1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\"><navLabel><text>Two</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                + "</navMap></ncx>");
        ReadBookActivityTest.put(zip, "c1.xhtml", "<html><body><p>It was a bright day.</p></body></html>");
        ReadBookActivityTest.put(zip, "c2.xhtml", "<html><body><p>Night came.</p></body></html>");
        zip.close();
        Application app = RuntimeEnvironment.getApplication();
        ReadBookActivity.startReadBookActivity(app, epub.getPath(), null);
        ActivityController<ReadBookActivity> reader = Robolectric.buildActivity(ReadBookActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        BookPageView page = (BookPageView) reader.get().findViewById(R.id.book_page_view);

        reader.get().findViewById(R.id.book_mark_no_iv).performClick();
        reader.get().findViewById(R.id.book_toc_btn).performClick();
        Intent tocIntent = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        BookTocActivity toc = Robolectric.buildActivity(BookTocActivity.class, tocIntent).setup().get();

        ListView chapters = (ListView) toc.findViewById(R.id.list_toc);
        shadowOf(chapters).populateItems();
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("Two", ((TextView) chapters.getChildAt(1).findViewById(R.id.name)).getText().toString());

        toc.findViewById(R.id.markbutton).performClick();
        ListView marks = (ListView) toc.findViewById(R.id.list_mark);
        shadowOf(marks).populateItems();
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals("It was a bright day.",
                ((TextView) marks.getChildAt(0).findViewById(R.id.mark_text)).getText().toString().trim());

        toc.findViewById(R.id.catebutton).performClick();
        shadowOf(chapters).performItemClick(1);
        reader.newIntent(shadowOf(toc).getNextStartedActivity());
        assertEquals("Night came.", page.getBookMark().mMarkText.trim());
    }
}
