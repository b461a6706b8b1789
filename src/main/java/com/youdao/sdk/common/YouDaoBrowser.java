/*
 * Opens an ad's landing page in an in-app browser activity that passes the ad's identifiers to a
 * YouDaoBrowserSniffer. When y.a() is true, open() hands the click to al instead. Otherwise it
 * opens the browser at once if a sniffer script is cached in p's preferences, and in either case
 * it starts fetching a fresh script from getTrackUrl. SnifferCallback saves that script and opens
 * the browser if it is not open yet. The activity builds the sniffer from the intent extras, then
 * a YouDaoBrowserView (a configured class or the default one), and forwards pause, resume and
 * destroy to that view.
 */
package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.al;
import com.youdao.sdk.other.av;
import com.youdao.sdk.other.d;
import com.youdao.sdk.other.i;
import com.youdao.sdk.other.l;
import com.youdao.sdk.other.m;
import com.youdao.sdk.other.p;
import com.youdao.sdk.other.t;
import com.youdao.sdk.other.y;

import java.lang.reflect.Constructor;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class YouDaoBrowser extends Activity {

    public static final String DESTINATION_URL_KEY = "URL";
    /**
     * Preference key for the cached sniffer script; the empty default read by getSnifferJs means
     * no script is cached.
     */
    public static final String CACHE_JS_KEY = "sniffer_js";

    /**
     * _open writes these extras, and initializeSniffer reads the same keys back, so both sides
     * must use these constants.
     */
    public static final String AD_NATIVE_TITLE = "ad_native_title";
    public static final String AD_NATIVE_URL = "ad_native_url";
    public static final String AD_NATIVE_CREATIVE_ID = "ad_native_creative_id";
    public static final String AD_NATIVE_UNIT_ID = "ad_native_unitid";
    public static final String AD_NATIVE_BID_ID = "ad_bid_id";

    /**
     * Built in onCreate before the view, because both ways of creating the view take it.
     */
    YouDaoBrowserSniffer sniffer;

    YouDaoBrowserView mYouDaoBrowserView;


    public static void open(Context context, String destinationUrl, NativeResponse response) {
        av.a("Opening url in Browser: " + destinationUrl);
        // When this is true for the URL and ad type, the click goes to al.b().a(...), and neither
        // the browser nor the script fetch is started.
        boolean isYoudaoAppAvailable = y.a(destinationUrl, response.getAdType());
        if (isYoudaoAppAvailable) {
            al.b().a(context, destinationUrl, response);
        } else {
            // Records whether the cached script already opened the browser, so SnifferCallback
            // does not open it again when the fetch finishes.
            boolean openedBool = false;
            // Already Have Js Code
            if (!TextUtils.isEmpty(getSnifferJs(context))) {
                _open(context, destinationUrl, response);
                openedBool = true;
            }

            // Fetch Newest Js Code
            fetchJs(context, new SnifferCallback(context, destinationUrl, response, openedBool), response);
        }
    }

    public static void putSnifferJs(Context context, String snifferjs) {
        // commit() writes synchronously, and its boolean result is ignored.
        p.a(context).edit().putString(CACHE_JS_KEY, snifferjs).commit();
    }

    public static String getSnifferJs(Context context) {
        return p.a(context).getString(CACHE_JS_KEY, "");
    }


    private static void _open(Context context, String destinationUrl, NativeResponse response) {
        Intent i = new Intent(context, YouDaoBrowser.class);
        i.putExtra(DESTINATION_URL_KEY, destinationUrl);
        i.putExtra(AD_NATIVE_URL, response.getClickDestinationUrl());
        i.putExtra(AD_NATIVE_TITLE, response.getTitle());
        i.putExtra(AD_NATIVE_UNIT_ID, response.getAdUnitId());
        i.putExtra(AD_NATIVE_CREATIVE_ID, response.getCreativeId());
        i.putExtra(AD_NATIVE_BID_ID, response.getYouDaoBid());
        // Lets the activity start from a non-Activity context, such as an application or service.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_OK is set up front, so a caller waiting for a result gets it however the activity
        // later finishes.
        setResult(RESULT_OK);
        // Window features must be requested before setContentView, so these calls come ahead of
        // the view setup.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // The sniffer must exist before the view is constructed.
        initializeSniffer(this.getIntent());

        try {
            // If loadViewClass returned null, the call throws and the catch falls back to the
            // default view.
            mYouDaoBrowserView = (YouDaoBrowserView) loadViewClass(YouDaoAd.getYouDaoOptions().getLandPageViewClassName()).newInstance(this, sniffer);
            sniffer.setStartOpenTime(System.currentTimeMillis());
        } catch (Exception e) {
            mYouDaoBrowserView = new YouDaoBrowserView(this, sniffer);
            av.a("View Initialization Exception", e);
        }

        setContentView(mYouDaoBrowserView);
    }


    /**
     * Returns null instead of throwing when className is null, the class is missing, or it has no
     * (Context, YouDaoBrowserSniffer) constructor.
     */
    private Constructor<?> loadViewClass(String className) {
        Class<?> clazz = null;
        Constructor<?> constructor = null;
        try {
            if (className != null) {
                clazz = Class.forName(className);
                constructor = clazz.getConstructor(Context.class, YouDaoBrowserSniffer.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructor;
    }

    private void initializeSniffer(Intent intent) {
        final String adNativeUrl = intent.getStringExtra(AD_NATIVE_URL);
        final String adNativeTitle = intent.getStringExtra(AD_NATIVE_TITLE);
        final String adNativeCreativeId = intent.getStringExtra(AD_NATIVE_CREATIVE_ID);
        final String adNativeUnitId = intent.getStringExtra(AD_NATIVE_UNIT_ID);
        final String adNativeBidId = intent.getStringExtra(AD_NATIVE_BID_ID);

        sniffer = new YouDaoBrowserSniffer(
                adNativeUrl,
                adNativeTitle,
                adNativeCreativeId,
                adNativeUnitId,
                adNativeBidId,
                this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mYouDaoBrowserView.onDestroy();
    }

    @Override
    public void finish() {
        // Clearing the decor view's children as the activity finishes detaches the browser view
        // from the window.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        if (view != null) {
            view.removeAllViews();
        }
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back-key release, and only while the view's a() is false, the hover time is submitted
        // and the view is flagged that this happened.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mYouDaoBrowserView.a()) {
            sniffer.submitHoverTime();
            mYouDaoBrowserView.setHasSubmitHoverTime(true);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mYouDaoBrowserView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mYouDaoBrowserView.onResume();
    }

    static class SnifferCallback implements JsCallback {
        /**
         * Both callbacks check and set this flag, so one callback opens the page at most once.
         */
        boolean opened = false;
        Context context;
        String url;
        NativeResponse response;

        SnifferCallback(Context ctx, String destinationUrl, NativeResponse nativeResponse, boolean openedBool) {
            context = ctx;
            url = destinationUrl;
            response = nativeResponse;
            opened = openedBool;
        }

        /**
         * A fetched script replaces the cached one even when the browser is already open, so the
         * next click uses it.
         */
        public void onSuccess(String snifferjs) {
            putSnifferJs(context, snifferjs);
            if (!opened) {
                _open(context, url, response);
                opened = true;
            }
        }

        /**
         * With no cached script and a failed fetch, the page still opens, and nothing is cached.
         */
        public void onFailure() {
            if (!opened) {
                _open(context, url, response);
                opened = true;
            }
        }
    }

    public interface JsCallback {
        void onSuccess(String result);

        void onFailure();
    }

    public static void fetchJs(Context context, JsCallback callback, NativeResponse response) {
        HttpGet httpGet;
        try {
            // If l.a throws IllegalArgumentException for the track URL, the method returns without
            // calling either callback method.
            httpGet = l.a(getTrackUrl(response, context), context);
        } catch (IllegalArgumentException e) {
            return;
        }

        try {
            // Any exception thrown while handing the task to t.a is reported as onFailure.
            t.a(new FetchJsTask(callback), new HttpUriRequest[]{httpGet});
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    public static String getTrackUrl(NativeResponse response, Context context) {
        // Each value is URI-encoded and followed by '&'; for example, a creative id "c 1" becomes
        // adId=c%201&.
        StringBuilder extUrl = new StringBuilder("https://conv.ads.example/js/sdk/track.js");

        extUrl.append("?");
        extUrl.append("adId").append("=").append(Uri.encode(response.getCreativeId())).append("&");
        extUrl.append("landpage").append("=").append(Uri.encode(response.getClickDestinationUrl())).append("&");
        extUrl.append("bidId").append("=").append(Uri.encode(response.getYouDaoBid())).append("&");
        extUrl.append("slotId").append("=").append(Uri.encode(response.getAdUnitId())).append("&");
        d deviceDecorator = d.a(context);
        extUrl.append("imei").append("=").append(Uri.encode(deviceDecorator.e())).append("&");
        extUrl.append("udid").append("=").append(Uri.encode(deviceDecorator.l())).append("&");
        extUrl.append("auid").append("=").append(Uri.encode(deviceDecorator.m())).append("&");

        return extUrl.toString();
    }

    /**
     * Raw AsyncTask: doInBackground receives the HttpUriRequest array given to t.a, and
     * onPostExecute delivers the result on the main thread.
     */
    public static class FetchJsTask extends AsyncTask {
        private JsCallback callback;

        public FetchJsTask(JsCallback fetchCallback) {
            callback = fetchCallback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetch((HttpUriRequest[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // fetch returns either an i or null, so handleResult receives only those.
            handleResult((i) o);
        }

        protected i fetch(HttpUriRequest... params) {
            try {
                // A missing request yields null, which handleResult turns into onFailure.
                if (params == null || params.length == 0 || params[0] == null) {
                    av.a("fetch task tried to execute null or empty url");
                    return null;
                }

                HttpUriRequest httpRequest = params[0];

                AndroidHttpClient httpClient = null;
                try {
                    httpClient = l.a();
                    HttpResponse response = httpClient.execute(httpRequest);

                    int statusCode = response.getStatusLine().getStatusCode();

                    // Only 200 and 206 count as success; any other status, such as 404, returns
                    // null and ends in onFailure.
                    if (statusCode == 200 || statusCode == 206) {
                        return new i(response);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    av.a("fetch task threw an internal exception", e);
                } finally {
                    // The client is closed on every exit from the inner try, including the
                    // successful return.
                    if (httpClient != null) {
                        httpClient.close();
                    }
                }
            } catch (Exception e) {
                av.a("Unable to fetch js fail!");
            }
            // Reached after a logged exception from building the client, executing the request or
            // reading the status.
            return null;
        }

        protected void handleResult(i result) {
            if (result == null) {
                callback.onFailure();
            } else {
                // With SnifferCallback as the callback, the string from m.a(result) becomes the
                // cached sniffer script.
                String snifferJS = m.a(result);
                callback.onSuccess(snifferJS);
            }
        }
    }

    /**
     * Matches the calls the activity makes on its view from onResume, onPause and onDestroy.
     */
    public interface YouDaoBrowserViewListener {
        void onResume();

        void onPause();

        void onDestroy();
    }
}
