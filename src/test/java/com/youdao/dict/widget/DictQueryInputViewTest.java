package com.youdao.dict.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The query box reports each edit once, also when the screen set its query before the box was
 * attached (QueryDictBaseActivity.updateQuery).
 */
@RunWith(RobolectricTestRunner.class)
public class DictQueryInputViewTest {

    private int changes;

    @Test
    public void editIsReportedOnceAfterQuerySetBeforeAttach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DictQueryInputView input = new DictQueryInputView(activity);
        input.setOnQueryChangedListener(new DictQueryInputView.OnQueryChangedListener() {
            @Override
            public void onQueryChanged(CharSequence newQuery) {
                changes++;
            }
        });
        input.setQueryWithoutNotify("hello");
        activity.setContentView(input);

        input.setText("world");
        assertEquals(1, changes);
    }
}
