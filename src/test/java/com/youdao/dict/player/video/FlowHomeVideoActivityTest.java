package com.youdao.dict.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.adapter.VideoRecommendAdapter;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video card of the home feed opens the video player page with the card's video, asked for with
 * a Referer header that ends in a line break; the page's list of recommended videos follows the
 * list it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowHomeVideoActivityTest {

    @Test
    public void videoCardOpensThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        InfolineElement card = new InfolineElement();
        card.id = 7;
        card.style = "video";
        card.title = "Zebras";
        card.url = "http://127.0.0.1:9/article";
        card.videourl = "http://127.0.0.1:9/zebras.mp4";
        assertTrue(InfolineOpener.open(app, card));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FlowHomeVideoActivity.class.getName(), intent.getComponent().getClassName());
        FlowHomeVideoActivity page = Robolectric.buildActivity(FlowHomeVideoActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertTrue(hasPlayer(page.getWindow().getDecorView()));
    }

    @Test
    public void anEmptyRecommendListEmptiesTheShownList() throws Exception {
        VideoRecommendAdapter adapter = new VideoRecommendAdapter(RuntimeEnvironment.getApplication());
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.setItems(Collections.singletonList(new JSONObject("{\"id\":7,\"title\":\"Zebras\"}")));
        adapter.setItems(new ArrayList<JSONObject>());
        assertEquals(0, adapter.getCount());
        assertEquals(2, changes[0]);
    }

    @Test
    public void theVideoIsAskedForWithAPlainReferer() throws Exception {
        InfolineElement card = new InfolineElement();
        card.videourl = "http://127.0.0.1:9/zebras.mp4";
        final Map<String, String> sent = new HashMap<String, String>();
        InfolineMeta.create(card).setDataSource(new IjkMediaPlayer() {
            @Override
            public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
                sent.putAll(headers);
            }
        });
        assertEquals("http://www.dictapp.example\r\n", sent.get("Referer"));
    }

    private static boolean hasPlayer(View view) {
        if (view instanceof IjkVideoWidget) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPlayer(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
