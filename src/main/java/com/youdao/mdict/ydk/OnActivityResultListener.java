/*
 * Package-private callback that receives an Activity result's codes and its Intent.
 */
package com.youdao.mdict.ydk;

import android.content.Intent;

interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
