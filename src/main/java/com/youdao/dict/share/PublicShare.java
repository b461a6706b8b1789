package com.youdao.dict.share;

import android.content.Context;
import android.content.Intent;

/**
 * Shares text through whatever app the user picks from the system chooser.
 */
public class PublicShare {

    public static void sharePublic(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
