/*
 * A FrameLayout hosting a ReaderWebView and a container for custom views. It forwards multi-touch
 * gestures to page JavaScript as gesturestart, gesturechange and gestureend calls, carrying
 * density-independent coordinates and the scale. It loads reader pages from remote URLs or local
 * file paths. setBookId should be called before setKey, because setKey immediately initializes the
 * web view with the current key and book id.
 */
package com.youdao.bisheng.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.youdao.bisheng.view.listener.OnMultiTouchListener;
import com.youdao.dict.R;

import java.util.Formatter;
import java.util.Locale;

public class ReaderView extends FrameLayout implements OnMultiTouchListener.OnMultiTouchInterface {

    private static Dialog dialog;

    /**
     * The three floats become a JavaScript argument list appended to the function name.
     */
    private static final String TOUCH_EVENT_FORMAT = "(%f,%f,%f)";
    private String bookId;
    private String key;

    public boolean touchOnUrl = false;
    public boolean backReadingPage = false;
    public boolean finishedLoading = false;

    private FrameLayout customContainer;
    private ReaderWebView webView;
    private FrameLayout webContainer;
    private float density;
    private Context context;

    private StringBuilder formatBuilder = new StringBuilder();
    /**
     * Locale.US keeps '.' as the decimal separator; a comma-decimal locale would add extra commas
     * and break the argument list.
     */
    private Formatter formatter = new Formatter(formatBuilder, Locale.US);

    public ReaderView(Context context) {
        super(context);
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Used to turn pixel touch points into density-independent units for the page.
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.web_view_reader, this, true);
        setHorizontalScrollBarEnabled(false);
        webContainer = (FrameLayout) findViewById(R.id.frame_layout_web_container);
        customContainer = (FrameLayout) findViewById(R.id.frame_layout_custom_container);
        webView = (ReaderWebView) findViewById(R.id.web_view);
    }

    private void webSetting() {
        webView.init(key, bookId, this, customContainer);
    }

    public void removeViewForReaderWebView() {
        if (customContainer != null) {
            customContainer.removeView(webView);
        }
    }

    @Override
    public void onTouchStart(PointF mid, float scale) {
        // Example: mid (300,600), density 2 and scale 1.5 give
        // javascript:gesturestart(150.000000,300.000000,1.500000), since %f prints six decimals.
        webView.loadUrl("javascript:gesturestart" + formatGesture(mid, scale, density));
    }

    @Override
    public void onTouchChange(PointF mid, float scale) {
        webView.loadUrl("javascript:gesturechange" + formatGesture(mid, scale, density));
    }

    @Override
    public void onTouchFinish(PointF mid, float scale) {
        webView.loadUrl("javascript:gestureend" + formatGesture(mid, scale, density));
    }

    public void backToPrevious() {
        // Calls the page's runJSFunctionWithDetect with back; the function must exist in the
        // loaded page.
        webView.loadUrl("javascript:runJSFunctionWithDetect(back)");
    }

    private String formatGesture(PointF mid, float scale, float density) {
        // The shared builder is cleared so each call returns only the new gesture text.
        formatBuilder.setLength(0);
        return formatter.format(TOUCH_EVENT_FORMAT, mid.x / density, mid.y / density, scale).toString();
    }

    public interface PlayVideoInterface {
        public void playVideo(String url);
    }

    public ReaderWebView getWebView() {
        return webView;
    }

    public void loadData(String url) {
        // clearCache(true) also deletes disk-cached files, so this load is not served from an
        // earlier cache.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    public void loadDataWithLocalUrl(String url) {
        url = "file://" + url;
        webView.loadUrl(url);
    }

    public boolean inCustomView() {
        // True while the web view is holding a custom view.
        return (webView.customView != null);
    }

    public void hideCustomView() {
        webView.hideCustomView();
    }

    public void setKey(String key) {
        this.key = key;
        // Setting the key is what initializes the web view, so bookId has to be in place
        // beforehand.
        webSetting();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
