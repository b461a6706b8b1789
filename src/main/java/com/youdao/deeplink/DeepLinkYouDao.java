/*
 * Maps the path of a deep link to an app screen. dispatch compares the exact path against a fixed
 * set, and each match calls one helper that either builds an Intent or delegates to a screen's own
 * start method. An empty path opens MainActivity with go_to_tab 0. The translate and discovery
 * paths open MainActivity with tabs 1 and 3. Some handlers read query parameters such as url,
 * name, style, from and beginfrom from the same Uri.
 */
package com.youdao.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.MessageCenterActivity;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.vocabulary.ui.VocabularyListActivity;
import com.youdao.wordbook.ui.WordListActivity;

public class DeepLinkYouDao implements IDispatchUri{

    @Override
    public boolean dispatch(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)){
            goToMainActivity(context);
            return true;
        }

        // Matching is exact through TextUtils.equals, so a trailing slash or an extra segment
        // falls through to the final false.
        if (TextUtils.equals("/ocr", path)){
            goToOCR(context);
            return true;
        }
        if (TextUtils.equals("/discovery", path)){
            goToDiscovery(context);
            return true;
        }
        if (TextUtils.equals("/wordbook", path)){
            goToWordbook(context);
            return true;
        }
        // A missing url parameter still returns true, and goToYdWeb then opens nothing.
        if (TextUtils.equals("/web", path)){
            String url = uri.getQueryParameter("url");
            goToYdWeb(context, url);
            return true;
        }
        if (TextUtils.equals("/dict", path)){
            DictQueryActivity.queryByDeepLink(context, uri);
            return true;
        }
        if (TextUtils.equals("/translate", path)){
            goToTranslate(context, uri);
            return true;
        }
        if (TextUtils.equals("/cloudwordlist", path)){
            goToVocabViewList(context, uri);
            return true;
        }
        // This branch and the message branches below start a screen but return false, the same
        // value an unmatched path returns.
        if (TextUtils.equals("/flowlist", path)) {
            goToFlowSubActivity(context,intent);
            return false;
        }
        if (TextUtils.equals("/message/reply", path)) {
           // The tab extra is 0 for reply, 1 for like and 2 for notification.
           openMsgActvity(context,0);
            return false;
        }
        if (TextUtils.equals("/message/like", path)) {
            openMsgActvity(context,1);
            return false;
        }
        if (TextUtils.equals("/message/notification", path)) {
            openMsgActvity(context,2);
            return false;
        }
        return false;
    }

    private void openMsgActvity(Context context,int selectedTab) {
        Intent intent = new Intent();
        intent.putExtra("tab", selectedTab);
        intent.setClass(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * The Uri is non-null here because dispatch returns early when it is null.
     */
    private void goToFlowSubActivity(Context context, Intent intent) {
        Uri uri = intent.getData();
        String style = uri.getQueryParameter("style");
        boolean isFromPush = intent.getBooleanExtra("isFromPush", false);
        String from = uri.getQueryParameter("from");
        String beginFrom = uri.getQueryParameter("beginfrom");
        // Empty from and beginfrom default to push only for push launches, and explicit query
        // values are kept. Non-push launches pass both through as they are, even when null.
        if (isFromPush) {
            if (TextUtils.isEmpty(from)) {
                from = "push";
            }
            if (TextUtils.isEmpty(beginFrom)) {
                beginFrom = "push";
            }
        }
        ColumnActivity.open(context,style,isFromPush, false,from,beginFrom);
    }

    private void goToMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("go_to_tab", 0);
        context.startActivity(intent);
    }

    private void goToOCR(Context context) {
        OCRFromCameraActivity.startActivity(context,
                OCRFromCameraActivity.Source.DEEPLINK);
    }

    private void goToDiscovery(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("go_to_tab", 3);
        context.startActivity(intent);
    }

    private void goToWordbook(Context context) {
        Intent intent = new Intent(context, WordListActivity.class);
        context.startActivity(intent);
    }

    private void goToYdWeb(Context context, String url) {
        if (!TextUtils.isEmpty(url)){
            UrlUtils.openUrl(context, url, "from_deeplink");
        }
    }

    private void goToTranslate(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("go_to_tab", 1);
        // The whole Uri is attached as the Intent data, so the original link travels with the
        // Intent to MainActivity.
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void goToVocabViewList(Context context, Uri uri) {
        String dictname = uri.getQueryParameter("name");
        // An empty or missing name opens nothing.
        if (!TextUtils.isEmpty(dictname)){
            VocabularyListActivity.startVocabularyListActivityById(context, dictname, "from_deeplink_set", true);
        }
    }

}
