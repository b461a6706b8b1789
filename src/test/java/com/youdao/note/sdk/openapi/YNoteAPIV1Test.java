package com.youdao.note.sdk.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.youdao.note.share.YNoteContentCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * An article saved as a note: its text (stripped of style and script) goes into a note that the API
 * hands to the note app's entry screen; without the note app nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class YNoteAPIV1Test {

    private static SendNoteRequest articleNote() {
        YNoteContent content = new YNoteContent();
        content.addObject(new YNoteHtmlTextContent(
                YNoteContentCreator.stripArticle("<style>p{}</style><p>Hello</p><script>x()</script>")));
        content.setTitle("news Hello");
        content.setNoteBook("news");
        SendNoteRequest request = new SendNoteRequest();
        request.setYNoteContent(content);
        return request;
    }

    @Test
    public void theNoteReachesTheNoteApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IYNoteAPI api = YNoteAPIFactory.getYNoteAPI(app, "dict");
        // The note app as installed: signed with the certificate the SDK checks for.
        Field certificate = YNoteAPIV1.class.getDeclaredField("YNOTE_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo note = new PackageInfo();
        note.packageName = "com.youdao.note";
        note.signatures = new Signature[] {new Signature((String) certificate.get(api))};
        shadowOf(app.getPackageManager()).installPackage(note);

        assertTrue(api.sendRequest(articleNote()));

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.youdao.note.openapi.YNoteEntryActivity", sent.getComponent().getClassName());
        SendNoteRequest received = new SendNoteRequest();
        received.fromBundle(sent.getExtras());
        assertEquals(YNoteAPIConstants.SENT_NOTE_REQUEST_TYPE, received.getMsgType());
        YNoteContent content = new YNoteContent();
        content.fromBundle(sent.getExtras());
        assertEquals("news Hello", content.getTitle());
        assertEquals("news", content.getNoteBook());
        assertEquals(1, content.getObjects().size());
        assertEquals("<p>Hello</p>", sent.getStringExtra(YNoteHtmlTextContent.YNOTE_CONTENT_HTMLTEXT + 0));
    }

    @Test
    public void aWebPageObjectIsReadBackFromTheBundle() {
        YNoteWebpageContent page = new YNoteWebpageContent();
        page.setUrl("http://example.com/a");
        page.setWebpageHtml("<p>A</p>");
        YNoteContent written = new YNoteContent();
        written.addObject(page);
        Bundle bundle = new Bundle();
        written.toBundle(bundle);

        YNoteContent read = new YNoteContent();
        read.fromBundle(bundle);
        assertEquals(1, read.getObjects().size());
        YNoteWebpageContent readPage = (YNoteWebpageContent) read.getObjects().get(0);
        assertEquals("http://example.com/a", readPage.getUrl());
        assertEquals("<p>A</p>", readPage.getWebpageHtml());
    }

    @Test
    public void withoutTheNoteAppNothingIsSent() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(YNoteAPIFactory.getYNoteAPI(app, "dict").sendRequest(articleNote()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
