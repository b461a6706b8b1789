package com.youdao.dict.player.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.dict.R;
import com.youdao.dict.activity.WarningDialogActivity;
import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The audio player service's commands, on the host's mobile data (so a play asks first unless told not to). */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void aListStartedAtItsFirstItemPlaysIt() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<QueueItem> list = new ArrayList<>();
        list.add(new QueueItem(new MediaDescription.Builder().setMediaId("1")
                .setMediaUri(Uri.parse("http://127.0.0.1:9/1.mp3")).build(), 1));
        Intent command = new Intent(app, MusicService.class).setAction(MusicService.ACTION_CMD)
                .putExtra(MusicService.CMD_NAME, MusicService.CMD_PLAY_LIST)
                .putParcelableArrayListExtra(MusicService.CMD_PARAM, list)
                .putExtra(MusicService.CMD_POSITION, 0);
        Robolectric.buildService(MusicService.class, command).create().startCommand(0, 1);

        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing played", asked);
        assertEquals(WarningDialogActivity.class.getName(), asked.getComponent().getClassName());
    }

    @Test
    public void anItemThatFailedPlaysAgainWhenAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        String clip = "http://127.0.0.1:9/2.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unreachable"));
        final List<String> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MusicService.STATE_ON_ERROR.equals(intent.getStringExtra(MusicService.PLAY_STATE))) {
                    errors.add(intent.getStringExtra(MusicService.ARG_ERROR));
                }
            }
        }, new IntentFilter(MusicService.ACTION_PLAY_STATE_CHANGED));
        // asked twice as the mobile-data dialog's "go on" asks: with no warning
        QueueItem talk = new QueueItem(new MediaDescription.Builder().setMediaId("2").setTitle("Talk")
                .setMediaUri(Uri.parse(clip)).build(), 2);
        MusicManager.playWithoutWarning(app, talk);
        MusicManager.playWithoutWarning(app, talk);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class,
                shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[unreachable, unreachable]", errors.toString());
    }

    @Test
    public void anItemStoppedWhileBufferingPlaysAgainWhenAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        String clip = "http://127.0.0.1:9/3.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        QueueItem talk = new QueueItem(new MediaDescription.Builder().setMediaId("3").setTitle("Talk")
                .setMediaUri(Uri.parse(clip)).build(), 3);
        MusicManager.playWithoutWarning(app, talk);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class,
                shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        MusicManager.stop(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        MusicManager.playWithoutWarning(app, talk);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.playing_warning)));
    }
}
