package com.youdao.dict.widget;

import static com.youdao.dict.TestLoops.answer;
import static com.youdao.dict.TestLoops.idleUntil;
import static com.youdao.dict.TestLoops.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.abbyy.mobile.ocr4.layout.MocrCharacter;
import com.abbyy.mobile.ocr4.layout.MocrLayout;
import com.abbyy.mobile.ocr4.layout.MocrTextBlock;
import com.abbyy.mobile.ocr4.layout.MocrTextLine;
import com.sun.net.httpserver.HttpServer;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.ocr.LineBean;
import com.youdao.dict.common.ocr.WordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The OCR photo screen's text overlay tells its listener each time the words of a taken picture are shown. */
@RunWith(RobolectricTestRunner.class)
public class OcrTextGroupViewTest {

    @Test
    public void everyTakenPictureReportsItsWordsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OcrTextGroupView overlay = (OcrTextGroupView) LayoutInflater.from(activity)
                .inflate(R.layout.ocr_take_pic, null).findViewById(R.id.ocr_text_group_view);
        final int[] shown = {0};
        overlay.setOnTakePicDisplayListener(() -> shown[0]++);
        for (int picture = 0; picture < 2; picture++) {
            overlay.setTransEnable(false);
            overlay.setTakePicEnable(true);
            ArrayList<WordBean> words = new ArrayList<WordBean>();
            words.add(new WordBean("zebra", new Rect(10, 10, 200, 60)));
            overlay.setMocrLayout(words, new ArrayList<LineBean>(), new Point(400, 400), new Point(400, 400));
            overlay.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            overlay.layout(0, 0, 400, 400);
            overlay.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(2, shown[0]);
        assertEquals(2, overlay.getChildCount());
    }

    @Test
    public void anOnlineResultReportsItsOwnWords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OcrTextGroupView overlay = (OcrTextGroupView) LayoutInflater.from(activity)
                .inflate(R.layout.ocr_take_pic, null).findViewById(R.id.ocr_text_group_view);
        final List<Integer> resolved = new ArrayList<Integer>();
        overlay.setOnTransDisplayListener(new OcrTextGroupView.OnTransDisplayListener() {
            @Override
            public void onRecognizedResultResolved(ArrayList<WordBean> wordBeans, ArrayList<LineBean> lineBeans,
                    boolean isTransEnable, int calledId) {
                resolved.add(wordBeans.size());
            }

            @Override
            public void onTransResultHandled(int result, int calledId) {
            }

            @Override
            public void onTransDisplayCompletedDone() {
            }
        });
        overlay.setTransEnable(false);
        ArrayList<WordBean> words = new ArrayList<WordBean>();
        words.add(new WordBean("zebra", new Rect(10, 10, 200, 60)));
        words.add(new WordBean("lion", new Rect(10, 80, 200, 130)));
        overlay.setMocrLayout(words, new ArrayList<LineBean>(), new Point(400, 400), new Point(400, 400));
        assertEquals("[2]", resolved.toString());
    }

    private static OcrTextGroupView overlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return (OcrTextGroupView) LayoutInflater.from(activity)
                .inflate(R.layout.ocr_take_pic, null).findViewById(R.id.ocr_text_group_view);
    }

    private static void show(OcrTextGroupView overlay) {
        overlay.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 400, 400);
    }

    /** Records the outcomes and the line list that the overlay reports, as the photo screen does. */
    private static class Results implements OcrTextGroupView.OnTransDisplayListener {
        final List<Integer> handled = new ArrayList<Integer>();
        List<LineBean> lines;

        @Override
        public void onRecognizedResultResolved(ArrayList<WordBean> wordBeans, ArrayList<LineBean> lineBeans,
                boolean isTransEnable, int calledId) {
            lines = lineBeans;
        }

        @Override
        public void onTransResultHandled(int result, int calledId) {
            handled.add(result);
        }

        @Override
        public void onTransDisplayCompletedDone() {
        }
    }

    /** A local engine layout: one block of lines; each line's words are its letters, one character a cell. */
    private static MocrLayout layout(String... lines) {
        List<MocrTextLine> textLines = new ArrayList<MocrTextLine>();
        for (int i = 0; i < lines.length; i++) {
            List<MocrCharacter> chars = new ArrayList<MocrCharacter>();
            for (int c = 0; c < lines[i].length(); c++) {
                chars.add(new MocrCharacter(lines[i].charAt(c), new Rect(10 + 20 * c, 10 + 50 * i, 30 + 20 * c, 50 + 50 * i), false));
            }
            textLines.add(new MocrTextLine(lines[i], new Rect(10, 10 + 50 * i, 390, 50 + 50 * i), chars));
        }
        return new MocrLayout(Collections.singletonList(new MocrTextBlock(new Rect(0, 0, 400, 400), textLines)));
    }

    @Test
    public void anOnlineResultOfOnlyEmptyWordsIsInvalidAndLaysOut() {
        OcrTextGroupView overlay = overlay();
        Results results = new Results();
        overlay.setOnTransDisplayListener(results);
        overlay.setTransEnable(false);
        overlay.setTakePicEnable(true);
        ArrayList<WordBean> words = new ArrayList<WordBean>();
        words.add(new WordBean("", new Rect(10, 10, 200, 60)));
        overlay.setMocrLayout(words, new ArrayList<LineBean>(), new Point(400, 400), new Point(400, 400));
        show(overlay);
        assertEquals(Arrays.asList(OcrTextGroupView.OnTransDisplayListener.RESULT_INVALID), results.handled);
    }

    @Test
    public void anOnlineTranslationOfAThinLineIsShown() {
        OcrTextGroupView overlay = overlay();
        overlay.setTransEnable(true);
        ArrayList<LineBean> lines = new ArrayList<LineBean>();
        final LineBean thin = new LineBean("你好", new Rect(10, 10, 200, 12), 1);
        lines.add(thin);
        // a shrinking loop that never ends is let out after 10 s by widening the line, and fails
        final AtomicBoolean stuck = new AtomicBoolean();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return;
            }
            stuck.set(true);
            thin.rect = new Rect(10, 10, 200, 400);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        overlay.setMocrLayout(new ArrayList<WordBean>(), lines, new Point(400, 400), new Point(400, 400));
        watchdog.interrupt();
        assertFalse(stuck.get());
        assertEquals(2, overlay.getChildCount());
    }

    @Test
    public void aPictureWhoseFirstLineHasNoTextGetsEachTranslationOnItsOwnLine() throws Exception {
        HttpServer server = serve("/translate_a", exchange -> answer(exchange, 200,
                "{\"errorCode\":0,\"translateResult\":[\"苹果\\n香蕉\"]}"));
        String format = DictSetting.TRAN_QUERY_FORMAT;
        DictSetting.TRAN_QUERY_FORMAT = "http://127.0.0.1:" + server.getAddress().getPort() + "/translate?i=";
        try {
            OcrTextGroupView overlay = overlay();
            Results results = new Results();
            overlay.setOnTransDisplayListener(results);
            overlay.setTransEnable(true);
            overlay.setMocrLayout(layout("#", "apple", "banana"), new Point(400, 400), new Point(400, 400));
            idleUntil(() -> "香蕉".equals(results.lines.get(2).line) || "香蕉".equals(results.lines.get(1).line));
            assertEquals(Arrays.asList("", "苹果", "香蕉"),
                    Arrays.asList(results.lines.get(0).line, results.lines.get(1).line, results.lines.get(2).line));
        } finally {
            DictSetting.TRAN_QUERY_FORMAT = format;
            server.stop(0);
        }
    }

    @Test
    public void aSecondLocalLayoutReplacesTheFirst() {
        OcrTextGroupView overlay = overlay();
        overlay.setTransEnable(false);
        overlay.setTakePicEnable(true);
        overlay.setMocrLayout(layout("zebra"), new Point(400, 400), new Point(400, 400));
        overlay.setMocrLayout(layout("lion"), new Point(400, 400), new Point(400, 400));
        show(overlay);
        assertEquals(1, overlay.getWordBeans().size());
        assertEquals("lion", overlay.getWordBeans().get(0).word);
        assertEquals(2, overlay.getChildCount());
    }
}
