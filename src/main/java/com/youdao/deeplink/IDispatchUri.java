/*
 * Contract for a deep-link handler: act on the intent's URI and report whether it was handled.
 */
package com.youdao.deeplink;

import android.content.Context;
import android.content.Intent;

public interface IDispatchUri {
    boolean dispatch(Context context, Intent intent);
}
