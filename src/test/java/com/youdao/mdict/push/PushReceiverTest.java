package com.youdao.mdict.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.youdao.mdict.push.msg.PushOther;
import com.youdao.mdict.push.util.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app registers with the NetEase push service (absent here: nothing is registered), and a message that the
 * service delivers to the app's receiver is shown as a notification by PushService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void aPushedMessageReachesTheNotificationBar() {
        Application app = RuntimeEnvironment.getApplication();
        PushUtil.init(app);
        new NeteasePushManager(app).registerPush();
        // night push on: the push window covers every hour
        Robolectric.buildService(PushService.class, new Intent(app, PushService.class)
                .setAction(PushService.ACTION_UPDATE_PREFS).putExtra("push_night", true)).create().startCommand(0, 1);

        String content = "{\\\"type\\\":\\\"push_other\\\",\\\"id\\\":\\\"n1\\\",\\\"title\\\":\\\"Word of the day\\\","
                + "\\\"alert\\\":\\\"serendipity\\\"}";
        // the push service delivers the message to the receiver the manifest names for its action
        Intent push = new Intent(NeteasePushManager.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("message", "[{\"msgId\":\"m1\",\"type\":1,\"message\":{\"content\":\"" + content + "\"}}]");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(NeteasePushReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new NeteasePushReceiver().onReceive(app, push);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 2);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(PushOther.TYPE_CODE);
        assertNotNull(shown);
        assertEquals("Word of the day", shadowOf(shown).getContentTitle().toString());
        assertEquals("serendipity", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void unsubscribeResultsAreRecordedWhenNoneIsStoredYet() {
        PushUtil.init(RuntimeEnvironment.getApplication());
        // a topic dropped at once, then one the push service failed to drop and that must be retried
        PushUtil.removeMiUnsubcribeTopic("group:1");
        PushUtil.addMiUnsubcribeTopic("group:2");
        assertTrue(PushUtil.getMiUnsubcribeSet().contains("group:2"));
    }
}
