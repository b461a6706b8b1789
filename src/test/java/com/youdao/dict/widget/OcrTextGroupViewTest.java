package com.youdao.dict.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.ocr.LineBean;
import com.youdao.dict.common.ocr.WordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
}
