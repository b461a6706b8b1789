package com.youdao.mdict.push;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app wakes the dictionary: its intent names SyncService and carries its "source". */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Test
    public void anotherAppCanStartTheWakeUpService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent wake = new Intent().setComponent(new ComponentName(app.getPackageName(), SyncService.class.getName()))
                .putExtra("source", "com.example.other");
        ResolveInfo found = app.getPackageManager().resolveService(wake, 0);
        assertTrue(found.serviceInfo.exported);
    }
}
