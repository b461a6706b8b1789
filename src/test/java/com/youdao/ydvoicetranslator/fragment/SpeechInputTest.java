package com.youdao.ydvoicetranslator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.nuance.speechkit.Transaction;
import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.TranslatorManager;
import com.youdao.ydvoicetranslator.constant.LanguageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Speech input of the voice translator when no speech engine is here, and its "clear all" question. */
@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest {

    private void press(VoiceFragment fragment, int button) {
        long now = SystemClock.uptimeMillis();
        fragment.getView().findViewById(button)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VoiceFragment open() {
        TranslatorManager.init(RuntimeEnvironment.getApplication(), "appid", "http://127.0.0.1:9/trans?",
                "http://127.0.0.1:9/tts?", "");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VoiceFragment fragment = VoiceFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void speakingWithoutAnEngineEndsInTheEngineError() {
        VoiceFragment fragment = open();
        // Chinese goes to iFlytek
        press(fragment, R.id.btn_voice_from);
        assertEquals("speech engine is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.view_recording).getVisibility());

        // French, as the language list sets it, goes to Nuance
        String to = LanguageData.getInstance().getTransLangTo();
        LanguageData.getInstance().setTransLangTo("法文");
        try {
            press(fragment, R.id.btn_voice_to);
            assertEquals(Transaction.ERROR_UNAVAILABLE, ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.view_recording).getVisibility());
        } finally {
            // the recent-languages row is kept for the whole process: put the target language back
            LanguageData.getInstance().setTransLangTo(to);
        }
    }

    @Test
    public void clearAllAsksFirst() {
        VoiceFragment fragment = open();
        fragment.onClearAllClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(fragment.getString(R.string.clear_ask_no),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }
}
