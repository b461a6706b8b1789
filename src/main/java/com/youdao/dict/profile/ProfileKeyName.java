/*
 * Type annotation kept at runtime whose value replaces the class's simple name as the profile
 * storage key.
 */
package com.youdao.dict.profile;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface ProfileKeyName {
    public String value();
}
