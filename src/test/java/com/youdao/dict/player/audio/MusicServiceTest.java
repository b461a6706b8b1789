package com.youdao.dict.player.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.youdao.dict.activity.WarningDialogActivity;
import com.youdao.dict.player.model.MediaDescription;
import com.youdao.dict.player.model.QueueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The audio player service's play-list command, on the host's mobile data (so a play asks first). */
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
}
