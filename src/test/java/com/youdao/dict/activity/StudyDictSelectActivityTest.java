package com.youdao.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.widget.draggablelistview.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exam types screen, opened as StudyDictActivity opens it, with three types chosen. */
@RunWith(RobolectricTestRunner.class)
public class StudyDictSelectActivityTest {

    @Test
    public void aRowDroppedOnItsOwnSlotKeepsTheOrder() {
        String chosen = "[\"CET4\",\"CET6\",\"IELTS\"]";
        PreferenceUtil.putString("study_dict_selected_items", chosen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyDictSelectActivity.class)
                .putExtra(StudyDictSelectActivity.ALL_STUDY_DICT_TYPES, chosen);
        StudyDictSelectActivity screen = Robolectric.buildActivity(StudyDictSelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DragSortListView selected = (DragSortListView) screen.findViewById(R.id.selected_list);
        assertEquals(3, selected.getChildCount());

        // As DragSortController does on a touch of the first row's handle that is let go where it began.
        View first = selected.getChildAt(0);
        int y = (first.getTop() + first.getBottom()) / 2;
        assertTrue(selected.startDrag(0, y));
        selected.dragTo(y);
        selected.stopDrag(y, true);

        ListAdapter rows = selected.getAdapter();
        assertEquals("CET4", ((StudyDictSelectActivity.ExamDictType) rows.getItem(0)).name);
        assertEquals("CET6", ((StudyDictSelectActivity.ExamDictType) rows.getItem(1)).name);
        assertEquals("IELTS", ((StudyDictSelectActivity.ExamDictType) rows.getItem(2)).name);
    }
}
