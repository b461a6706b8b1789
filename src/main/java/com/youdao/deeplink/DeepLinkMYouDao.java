/*
 * Handles deep links whose path is exactly /dict or /translate. The first goes to the dictionary
 * query screen and the second to the main screen with the link attached; any other path is
 * reported as not handled.
 */
package com.youdao.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.MainActivity;

public class DeepLinkMYouDao implements IDispatchUri {
    @Override
    public boolean dispatch(Context context, Intent intent) {
        boolean res = false;
        Uri uri = intent.getData();
        if (uri == null) {
            return res;
        }
        final String path = uri.getPath();

        // TextUtils.equals compares exact strings and accepts a null path, so /dict/ or a URI with
        // no path matches neither branch.
        if (TextUtils.equals("/dict", path)) {
            res = true;
            DictQueryActivity.queryByDeepLink(context, uri);
        } else if (TextUtils.equals("/translate", path)) {
            res = true;
            goToTranslate(context, uri);
        }

        return res;
    }

    private void goToTranslate(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        // Tab index 1 is passed under go_to_tab, and the original URI is kept as the intent data.
        intent.putExtra("go_to_tab", 1);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
