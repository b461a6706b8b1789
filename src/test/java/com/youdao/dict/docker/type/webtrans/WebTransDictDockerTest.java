package com.youdao.dict.docker.type.webtrans;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web translation card of the result page. */
@RunWith(RobolectricTestRunner.class)
public class WebTransDictDockerTest {

    @Test
    public void phraseWithAnEmptyLastTranslationEndsWithoutASemicolon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        WebTransDictDocker docker = new WebTransDictDocker();
        WebTransDictDocker.ViewHolder holder = docker.onCreateViewHolder(parent);
        parent.addView(holder.itemView);
        docker.onBindViewHolder(holder, new JSONObject("{\"input\":\"pie\",\"web_trans\":{\"web-translation\":"
                + "[{\"key\":\"apple pie\",\"trans\":[{\"value\":\"苹果派\"},{\"value\":\"\"}]}]}}"), 0);
        // the rows fill the card's height, so each is scrolled to in turn
        RecyclerView rows = holder.bind.recyclerView;
        TextView line = null;
        for (int i = 0; i < rows.getAdapter().getItemCount() && line == null; i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            line = findText(rows, "苹果派");
        }
        assertNotNull("no row shows the phrase's translations as 苹果派", line);
    }

    /** A shown TextView whose text is text. */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
