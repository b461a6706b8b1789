package com.youdao.bisheng.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each field of target marked with {@link ViewId} to the view of that id found in source,
 * an Activity or a View; the fields of target's superclasses are set too.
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
