package com.youdao.dict.activity;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.TestLoops;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.wordbook.ui.CardStudyActivity;
import com.youdao.wordbook.ui.WordListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The word result page (DictQueryActivity with its DictResultFragment) shows the translation of a
 * word from the shipped local dictionary or from the web dictionary, whose address points at this
 * machine (port 9, where nothing listens, or a server the test starts).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    private final String queryFormat = DictSetting.DICT_QUERY_FORMAT;
    private HttpServer server;
    private DictNotesController control;

    @After
    public void restore() {
        DictSetting.DICT_QUERY_FORMAT = queryFormat;
        if (server != null) {
            server.stop(0);
        }
        if (control != null) {
            control.removeFromNote();
        }
    }

    @Test
    public void localTranslationIsShownWhenTheWebFails() throws Exception {
        DictSetting.DICT_QUERY_FORMAT = "http://127.0.0.1:9/jsonapi?q=";
        View root = open("book");
        assertNotNull("no view shows the local translation", waitForText(root, "书籍"));
    }

    @Test
    public void anOfflineEntryGivesTheResultPageItsDictionary() throws Exception {
        // An offline or patch dictionary entry, whose "word" is an object.
        YDLocalDictEntity entity = YDLocalDictEntity.parseFromJSON(
                "{\"word\":{\"ukphone\":\"bʊk\",\"trs\":[{\"pos\":\"n.\",\"tran\":\"书籍\"}]}}", "book");
        JSONObject json = entity.getJSON();
        assertNotNull("the entry gives the result page nothing", json);
        assertEquals("bʊk", json.getJSONObject("simple").getJSONArray("word").getJSONObject(0).getString("ukphone"));
    }

    @Test
    public void wordTypedOnTheQueryPageShowsTheLocalEntryHandsItToTheHeadersPageAndACardStudyAfterItShowsItsWord() throws Exception {
        DictSetting.DICT_QUERY_FORMAT = "http://127.0.0.1:9/jsonapi?q=";
        // The main screen -> the toolbar's search box -> the query page; "world" typed and searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_search_entrance_bt).performClick();
        idle();
        ((DictQueryInputView) main.findViewById(R.id.et_search_enter)).setText("world");
        main.findViewById(R.id.fl_search_cmd_bt).performClick();
        // The query page shows the local entry in its result header: the word's phonetics.
        assertNotNull("no view shows the local entry", waitForText(main.findViewById(R.id.result), "wɜːld"));
        // The header's web view has loaded the shipped page. No script runs here, so the test sends the page's
        // ready sign through the bridge as its script does; then the entry goes to the page's renderResult.
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.header_web));
        assertTrue("the page did not open from the assets",
                String.valueOf(web.getLastLoadDataWithBaseURL().data).contains("window.renderResult"));
        ((JsBridgeImpl) web.getJavascriptInterface("ydkBridge")).send("{\"handlerName\":\"jsLoadReady\"}");
        idleUntil(() -> web.getLastEvaluatedJavascript() != null);
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("window.renderResult(\"ec\",\"")
                && web.getLastEvaluatedJavascript().contains("世界；地球"));

        // The same QueryService then answers the card study of a word in the wordbook.
        TestLoops.freshNotesStores();
        control = new DictNotesController(RuntimeEnvironment.getApplication());
        control.setToNote("world", "n. 世界", "wɜːld");
        control.addToNote();
        WordListActivity list = Robolectric.buildActivity(WordListActivity.class).setup().get();
        assertTrue(list.findViewById(R.id.card_study).performClick());
        CardStudyActivity cards = Robolectric.buildActivity(CardStudyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertNotNull("the card shows no word", waitForText(cards.findViewById(R.id.viewpager_card), "world"));
    }

    @Test
    public void wordThatNoDictionaryKnowsShowsTheNoResultView() throws Exception {
        DictSetting.DICT_QUERY_FORMAT = "http://127.0.0.1:9/jsonapi?q=";
        View root = open("zzyzx");
        View noResult = root.findViewById(R.id.layout_null_data);
        for (int i = 0; i < 200 && !noResult.isShown(); i++) {
            idle();
        }
        assertTrue(noResult.isShown());
        assertNull(findText(root, "zzyzx n."));
    }

    @Test
    public void localEntryStaysWhenTheWebAnswersEmptyOrFails() throws Exception {
        final int[] answered = new int[1];
        server = serve("/", exchange -> {
            // "world" gets an empty answer, "book" a 404
            boolean empty = exchange.getRequestURI().getRawQuery().startsWith("q=world&");
            answer(exchange, empty ? 200 : 404, empty ? "{}" : "not found");
            answered[0]++;
        });
        DictSetting.DICT_QUERY_FORMAT = "http://127.0.0.1:" + server.getAddress().getPort() + "/jsonapi?q=";
        View world = open("world");
        View book = open("book");
        idleUntil(() -> answered[0] == 2);
        idle();
        assertNotNull("the empty web answer hid the local entry", findText(world, "世界；地球"));
        assertNotNull("the failed web answer hid the local entry", findText(book, "书籍"));
    }

    @Test
    public void deepLinkWordWithAPercentSignOpensItsResultPage() throws Exception {
        DictSetting.DICT_QUERY_FORMAT = "http://127.0.0.1:9/jsonapi?q=";
        Application app = RuntimeEnvironment.getApplication();
        DictQueryActivity.queryByDeepLink(app, Uri.parse("yddict://youdao.com/dict?q=100%25"));
        View root = Robolectric.buildActivity(DictQueryActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertNotNull("the linked word is not shown as written", waitForText(root, "100%"));
    }

    /** Opens the result page from the intent that DictQueryActivity.query sends. */
    private static View open(String word) {
        Application app = RuntimeEnvironment.getApplication();
        DictQueryActivity.query(app, word);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DictQueryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DictQueryActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    private static TextView waitForText(View root, String part) throws InterruptedException {
        for (int i = 0; i < 200 && findText(root, part) == null; i++) {
            idle();
        }
        return findText(root, part);
    }

    /** A shown TextView whose text contains part. */
    private static TextView findText(View view, String part) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
