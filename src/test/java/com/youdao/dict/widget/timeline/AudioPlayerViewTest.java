package com.youdao.dict.widget.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.youdao.dict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A comment's voice clip is tapped: it plays, the seconds count up, and at its end the view stops. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerViewTest {

    @Test
    public void aTappedClipPlaysToItsEnd() {
        String clip = "http://127.0.0.1:9/voice/1.aac";
        // the device's media player knows the clip: 3 seconds long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlayerView view = new AudioPlayerView(activity);
        final List<String> events = new ArrayList<String>();
        view.setAudioPlayerActionListener(new AudioPlayerView.IAudioPlayerActionListener() {
            @Override
            public void onAudioPlay() {
                events.add("play");
            }

            @Override
            public void onAudioStop() {
                events.add("stop");
            }
        });
        view.setAudioLength(3);
        view.setAudio(clip, true);

        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("[play]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[play, stop]", events.toString());
        // stopped: the timer shows the clip's length again
        assertEquals("3\"", ((TextView) view.findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void aClipStoppedAndReplayedCountsOneSecondAtATime() {
        String clip = "http://127.0.0.1:9/voice/2.aac";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlayerView view = new AudioPlayerView(activity);
        view.setAudioLength(10);
        view.setAudio(clip, true);
        TextView timer = (TextView) view.findViewById(R.id.timer);

        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // stopped and started again within the first second
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1\"", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("1\"", timer.getText().toString());
    }
}
