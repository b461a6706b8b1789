// Stand-in for the maker's material dialog library (com.youdao.ydmaterial), which no registry serves.
// Replaces com.youdao.ydmaterial.utils.Utils: dp to pixels on the display's density.
package com.youdao.ydmaterial.utils;

import android.content.Context;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
