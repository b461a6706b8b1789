package com.youdao.bisheng.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each field of target marked with {@link ViewId} to the view of that id found in source,
 * an Activity or a View; the fields of target's superclasses are set too. A field whose view the source
 * lacks keeps its value, so views of several sources (a header, a footer) can be injected in turn.
 */
public class Injector {

    public static void inject(Object target, Object source) {
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                View view = source instanceof Activity ? ((Activity) source).findViewById(viewId.value())
                        : ((View) source).findViewById(viewId.value());
                if (view == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
