package com.youdao.mdict.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * [ViewId注解 绑定控件ID注入]
 * <ul>
 * <li>
 * [1] 注解目标：字段</li>
 * <li>[2] 注解过期：运行时起作用</li>
 * <li>[3] 应用：@ViewId(R.id.xxxx) View xxxxView;</li>
 * </ul>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    /**
     * 控件ID
     *
     */
    int value() default -1;
}
