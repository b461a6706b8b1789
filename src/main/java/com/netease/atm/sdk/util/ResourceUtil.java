package com.netease.atm.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app, whose R the SDK cannot import.
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getTypeId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getTypeLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getTypeDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getTypeColor(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getTypeAnim(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int getTypeDimen(Context context, String name) {
        return get(context, name, "dimen");
    }

    public static int getTypeStyle(Context context, String name) {
        return get(context, name, "style");
    }
}
