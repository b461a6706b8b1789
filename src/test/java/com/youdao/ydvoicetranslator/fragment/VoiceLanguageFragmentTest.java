package com.youdao.ydvoicetranslator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.constant.LanguageData;
import com.youdao.ydvoicetranslator.view.VoiceSectionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voice translator's language screen lists its languages under their sections, and a tap chooses one. */
@RunWith(RobolectricTestRunner.class)
public class VoiceLanguageFragmentTest {

    @Test
    public void listsTheLanguagesAndChoosesTheTappedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LanguageData.getInstance().recoveryVoiceLangs(activity);
        VoiceLanguageFragment fragment = new VoiceLanguageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        VoiceSectionListView list = (VoiceSectionListView) fragment.getView().findViewById(R.id.list_language);
        ListAdapter adapter = list.getAdapter();
        // 17 section headers and the 33 languages listed under them
        assertEquals(50, adapter.getCount());
        VoiceLanguageFragment.Item first = (VoiceLanguageFragment.Item) adapter.getItem(0);
        assertEquals(VoiceLanguageFragment.Item.SECTION, first.type);
        assertEquals("近期常用语言", first.text);

        int french = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            VoiceLanguageFragment.Item item = (VoiceLanguageFragment.Item) adapter.getItem(i);
            if (item.type == VoiceLanguageFragment.Item.ITEM && "法文".equals(item.text)) {
                french = i;
                break;
            }
        }
        assertTrue(french > 0);
        fragment.onItemClick(list, null, french, french);
        assertEquals("法文", LanguageData.getInstance().getTransLangTo());
    }
}
