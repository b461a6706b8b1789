package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Result page for a word reached through a link (a word of a result, a word card): the word comes
 * in the "query" extra and the page opens as a title-only page.
 */
public class DictLinkQueryActivity extends DictQueryActivity {

    public static void linkQuery(Context context, String word) {
        Intent intent = new Intent(context, DictLinkQueryActivity.class);
        intent.putExtra("query", word);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void linkQueryForResult(Activity activity, String word, int requestCode) {
        Intent intent = new Intent(activity, DictLinkQueryActivity.class);
        intent.putExtra("query", word);
        activity.startActivityForResult(intent, requestCode);
    }
}
