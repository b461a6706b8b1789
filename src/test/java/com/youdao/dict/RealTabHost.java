package com.youdao.dict;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's TabHost shadow puts each tab's indicator into the TabHost itself; this one runs Android's own TabHost. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {
    @RealObject private TabHost host;

    @Implementation protected TabHost.TabSpec newTabSpec(String tag) { return tabHost().newTabSpec(tag); }
    @Implementation protected void addTab(TabHost.TabSpec spec) { tabHost().addTab(spec); }
    @Implementation protected void setCurrentTab(int index) { tabHost().setCurrentTab(index); }
    @Implementation protected void setCurrentTabByTag(String tag) { tabHost().setCurrentTabByTag(tag); }
    @Implementation protected int getCurrentTab() { return tabHost().getCurrentTab(); }
    @Implementation protected String getCurrentTabTag() { return tabHost().getCurrentTabTag(); }
    @Implementation protected void setOnTabChangedListener(TabHost.OnTabChangeListener l) { tabHost().setOnTabChangedListener(l); }
    @Implementation protected View getCurrentView() { return tabHost().getCurrentView(); }
    @Implementation protected TabWidget getTabWidget() { return tabHost().getTabWidget(); }

    private Real tabHost() { return reflector(Real.class, host); }

    /** The tab specs as Android keeps them, for the TabHost above. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec extends ShadowTabHost.ShadowTabSpec {
        @RealObject private TabHost.TabSpec spec;

        @Implementation protected String getTag() { return spec().getTag(); }
        @Implementation protected TabHost.TabSpec setIndicator(View view) { return spec().setIndicator(view); }
        @Implementation protected TabHost.TabSpec setIndicator(CharSequence label) { return spec().setIndicator(label); }
        @Implementation protected TabHost.TabSpec setIndicator(CharSequence label, Drawable icon) { return spec().setIndicator(label, icon); }
        @Implementation protected TabHost.TabSpec setContent(Intent intent) { return spec().setContent(intent); }
        @Implementation protected TabHost.TabSpec setContent(TabHost.TabContentFactory factory) { return spec().setContent(factory); }
        @Implementation protected TabHost.TabSpec setContent(int viewId) { return spec().setContent(viewId); }

        private Spec spec() { return reflector(Spec.class, spec); }

        @ForType(TabHost.TabSpec.class)
        interface Spec {
            @Direct String getTag();
            @Direct TabHost.TabSpec setIndicator(View view);
            @Direct TabHost.TabSpec setIndicator(CharSequence label);
            @Direct TabHost.TabSpec setIndicator(CharSequence label, Drawable icon);
            @Direct TabHost.TabSpec setContent(Intent intent);
            @Direct TabHost.TabSpec setContent(TabHost.TabContentFactory factory);
            @Direct TabHost.TabSpec setContent(int viewId);
        }
    }

    @ForType(TabHost.class)
    interface Real {
        @Direct TabHost.TabSpec newTabSpec(String tag);
        @Direct void addTab(TabHost.TabSpec spec);
        @Direct void setCurrentTab(int index);
        @Direct void setCurrentTabByTag(String tag);
        @Direct int getCurrentTab();
        @Direct String getCurrentTabTag();
        @Direct void setOnTabChangedListener(TabHost.OnTabChangeListener l);
        @Direct View getCurrentView();
        @Direct TabWidget getTabWidget();
    }
}
