/*
 * Keeps the last HTML string loaded through loadDataWithBaseURL, with its base URL, in the view's
 * saved instance state so it is loaded again on restore. Each loadDataWithBaseURL call overwrites
 * the remembered pair. onSaveInstanceState wraps the WebView's own state in a LatestPageState
 * holding that pair, and onRestoreInstanceState unwraps it, restores the WebView state first and
 * then reloads the data. Until some data has been loaded, the plain WebView state passes through
 * unchanged.
 */
package com.youdao.controls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * derived class of webview, used to keep the currently viewed page
 * will automatically restore previously viewed page when 
 * restoreState() or restoreInstanceState()
 * of the containing class is called
 *
 */
public class KeepPageWebView extends WebView
{
    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "utf-8";

    private String lastLocalData;
    private String lastLocalAddress;
    
    public KeepPageWebView(Context context)
    {
        super(context);
    }

    public KeepPageWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public KeepPageWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof LatestPageState))
            super.onRestoreInstanceState(state);
        else
        {
            LatestPageState currentState = (LatestPageState) state;
            // The superclass needs its own state rather than the wrapper, so it is unwrapped
            // before anything is reloaded.
            super.onRestoreInstanceState(currentState.getSuperState());
            // Missing or empty data reloads nothing. The reload always uses text/html and utf-8
            // and goes through the override below, so the restored data becomes the remembered
            // page again.
            if (currentState.data != null && currentState.data.length() > 0)
                loadDataWithBaseURL(currentState.address == null ? null : currentState.address.toString(), currentState.data.toString(), MIME_TYPE, ENCODING, null);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState(); 
        if (lastLocalData != null)
            return new LatestPageState(superState, lastLocalData, lastLocalAddress);
        else
            return superState;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl)
    {
        // Recorded before delegating so that a later save captures this page.
        lastLocalData = data;
        lastLocalAddress = baseUrl;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
    }
    
    public boolean pageRestored()
    {
        // True once any data has gone through loadDataWithBaseURL, including the reload during
        // restore.
        return lastLocalData != null;
    }
    
    public static class LatestPageState extends View.BaseSavedState
    {
        public LatestPageState(Parcelable superState, CharSequence data, CharSequence address)
        {
            super(superState);
            this.data = data;
            this.address = address;
        }

        /**
         * Reads data then address, the same order writeToParcel writes them after the superclass
         * state.
         */
        private LatestPageState(Parcel in)
        {
            super(in);
            data = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            address = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            TextUtils.writeToParcel(data, dest, flags);
            TextUtils.writeToParcel(address, dest, flags);
        }

        public String toString()
        {
            String str = "KeepPageWebView.SavedState{";
            if (data != null)
                str += "data=" + data;
            return str + "}";
        }

        /**
         * Lets the framework rebuild the state from a parcel through the private constructor.
         */
        public static final Parcelable.Creator<LatestPageState> CREATOR = new Parcelable.Creator<LatestPageState>()
        {
            public LatestPageState createFromParcel(Parcel in)
            {
                return new LatestPageState(in);
            }

            public LatestPageState[] newArray(int size)
            {
                return new LatestPageState[size];
            }
        };

        private CharSequence data;
        private CharSequence address;
    }
}
