package com.youdao.dict.common.pronoucer;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A word's pronunciation, which nothing in the app calls: fetched from the speech server (reached
 * through the host's mobile data, whose APN proxy is the test's server), cached, played, and
 * streamed when that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WebWordPronouncerTest {

    private static final String SPEECH = "http://dict.youdao.com/speech?audio=";

    /** What the speech server was asked (the query), and what it answers: status and body. */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private volatile int status = 200;
    private HttpServer server;
    private WebWordPronouncer pronouncer;
    private final List<String> errors = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = serve("/", exchange -> {
            asked.add(exchange.getRequestURI().getRawQuery());
            answer(exchange, status, status == 200 ? "ID3 audio" : "no such word");
        });
        final int port = server.getAddress().getPort();
        ShadowContentResolver.registerProviderInternal("telephony", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor apn = new MatrixCursor(projection);
                apn.addRow(new Object[]{"net", "127.0.0.1", String.valueOf(port)});
                return apn;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @After
    public void tearDown() {
        if (pronouncer != null) {
            pronouncer.interruptPronouncer();
        }
        server.stop(0);
    }

    /** A pronouncer caching in folder, whose errors are kept in errors. */
    private WebWordPronouncer pronouncer(String folder) {
        pronouncer = new WebWordPronouncer(true, 10, folder, RuntimeEnvironment.getApplication());
        pronouncer.setListener(new WebWordPronouncer.WordPronouncerListener() {
            @Override
            public void onDownloadFileStart() {
            }

            @Override
            public void onPronounceError(Exception ex) {
                errors.add(String.valueOf(ex));
            }

            @Override
            public void onPronounceOfflineDictFile() {
            }
        });
        return pronouncer;
    }

    @Test
    public void aWordTheServerRefusesIsAskedForAgainNextTime() throws Exception {
        status = 404;
        WebWordPronouncer pronouncer = pronouncer("speech-refused");
        pronouncer.pronounceWord("zzyzx");
        idleUntil(() -> errors.size() == 1);
        pronouncer.pronounceWord("zzyzx");
        idleUntil(() -> errors.size() == 2);
        assertEquals("[audio=zzyzx, audio=zzyzx]", asked.toString());
    }

    @Test
    public void aPhraseOrAnAccentedWordIsAskedForEncodedAndCachedUnderItsName() throws Exception {
        WebWordPronouncer pronouncer = pronouncer("speech-encoded");
        File dir = new File(DictSetting.ROOT_DIR + "speech-encoded");
        File salt = new File(dir, "salt+%26+pepper.ydp.mp3"), cafe = new File(dir, "caf%C3%A9.ydp.mp3");
        pronouncer.pronounceWord("salt & pepper");
        pronouncer.pronounceWord("café");
        // the host's player knows neither file nor stream, so each ends in an error
        idleUntil(() -> asked.size() == 2 && errors.size() == 2);
        assertEquals("[audio=salt+%26+pepper, audio=caf%C3%A9]", asked.toString());
        assertTrue(salt.exists() && cafe.exists());
    }

    @Test
    public void aWordPlayedAfterAnotherWordWasStreamedPlaysAgainWhenAskedAgain() throws Exception {
        // both words are cached; the player cannot read "sea"'s file, so "sea" is streamed
        File dir = new File(DictSetting.ROOT_DIR + "speech-again");
        dir.mkdirs();
        final String sky = new File(dir, "sky.ydp.mp3").getAbsolutePath();
        new FileOutputStream(new File(dir, "sea.ydp.mp3")).close();
        new FileOutputStream(sky).close();
        final List<String> played = Collections.synchronizedList(new ArrayList<String>());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(DataSource.toDataSource(SPEECH + "sea"))) {
                played.add("sea streamed");
            } else if (source.equals(DataSource.toDataSource(sky))) {
                played.add("sky");
            } else {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        WebWordPronouncer pronouncer = pronouncer("speech-again");
        pronouncer.pronounceWord("sea");
        pronouncer.pronounceWord("sky");
        pronouncer.pronounceWord("sky");
        idleUntil(() -> played.size() == 3);
        assertEquals("[sea streamed, sky, sky]", played.toString());
    }
}
