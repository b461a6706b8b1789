/*
 * Single-method callback that hands a Bundle to its implementer.
 */
package com.youdao.bisheng.utils;

import android.os.Bundle;

public interface CallbackBundle {
    void callback(Bundle bundle);
}
