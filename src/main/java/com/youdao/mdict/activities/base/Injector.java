package com.youdao.mdict.activities.base;

import android.app.Activity;
import android.view.View;

import com.youdao.mdict.annotation.ViewId;

import java.lang.reflect.Field;

/**
 * Fills each field marked {@link ViewId} (of the target's class and its superclasses) with the view
 * of that id, looked up in the source: an Activity or a View.
 */
public class Injector {

    public static void inject(Object target, Object source) {
        if (target == null || source == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null || viewId.value() == -1) {
                    continue;
                }
                View view = findView(source, viewId.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static View findView(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        if (source instanceof View) {
            return ((View) source).findViewById(id);
        }
        return null;
    }
}
