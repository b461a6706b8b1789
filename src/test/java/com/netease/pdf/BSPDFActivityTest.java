package com.netease.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A pdf picked in the file import goes to the PDF screen, which tells the user when no engine can open it. */
@RunWith(RobolectricTestRunner.class)
public class BSPDFActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pdfWithoutEngineIsToldAndClosed() throws Exception {
        File pdf = tmp.newFile("small.pdf");
        // the intent FileImportTab1.onDoImport sends for a .pdf
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pdf.getPath()));

        BSPDFActivity screen = Robolectric.buildActivity(BSPDFActivity.class, intent).setup().get();

        assertEquals("无法打开该PDF文件", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
