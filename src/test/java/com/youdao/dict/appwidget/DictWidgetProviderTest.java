package com.youdao.dict.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.activity.QuickDictQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget is declared with its provider info; when the system sends it an update, its views
 * open the quick query and the camera translation.
 */
@RunWith(RobolectricTestRunner.class)
public class DictWidgetProviderTest {

    @Test
    public void updateSetsTheViewsThatOpenQueryAndCamera() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);

        // The manifest declares the provider and its info, as the launcher finds it.
        ComponentName provider = new ComponentName(app, DictWidgetProvider.class);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        ActivityInfo receiver = app.getPackageManager()
                .queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        assertEquals(provider.getClassName(), receiver.name);
        assertEquals(R.xml.dict_widget_info, receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.initialLayout = R.layout.dict_widget;
        shadowManager.addInstalledProvider(info);

        // createWidget sends the update to the provider's onUpdate and inflates its RemoteViews.
        int id = shadowManager.createWidget(DictWidgetProvider.class, R.layout.dict_widget);
        View widget = shadowManager.getViewFor(id);
        assertNotNull(widget.findViewById(R.id.widget_dict_query));

        assertTrue(widget.findViewById(R.id.widget_excute).performClick());
        Intent query = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickDictQueryActivity.class.getName(), query.getComponent().getClassName());
        assertTrue(query.getBooleanExtra("from_widget", false));

        assertTrue(widget.findViewById(R.id.widget_ocr).performClick());
        Intent ocr = shadowOf(app).getNextStartedActivity();
        assertEquals(OCRFromCameraActivity.class.getName(), ocr.getComponent().getClassName());
        assertEquals(OCRFromCameraActivity.Source.WIDGET.getName(), ocr.getStringExtra("source"));
    }
}
