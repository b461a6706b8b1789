package com.netease.mam.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a hook that is handed the return value of the method named by class, name and descriptor,
 * and returns what the caller gets instead.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface WrapReturn {
    String className();

    String methodName();

    String methodDesc();
}
