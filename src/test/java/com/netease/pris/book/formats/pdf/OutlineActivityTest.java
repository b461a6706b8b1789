package com.netease.pris.book.formats.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.netease.pdf.OutlineActivity;
import com.netease.pdf.OutlineActivityData;
import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PDF outline lists a document's outline and answers the picked entry's page. */
@RunWith(RobolectricTestRunner.class)
public class OutlineActivityTest {

    @Test
    public void listsOutlineAndReturnsPickedPage() {
        OutlineActivityData.get().items = new OutlineItem[] {
                new OutlineItem(0, "Chapter One", 0, "0"),
                new OutlineItem(1, "Section 1.1", 4, "0") };
        OutlineActivityData.get().position = 0;

        OutlineActivity activity = Robolectric.buildActivity(OutlineActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.outlineList);
        shadowOf(list).populateItems();

        assertEquals(2, list.getAdapter().getCount());
        TextView second = (TextView) list.getChildAt(1).findViewById(android.R.id.text1);
        assertTrue(second.getText().toString().endsWith("Section 1.1"));

        shadowOf(list).performItemClick(1);
        assertEquals(4, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
