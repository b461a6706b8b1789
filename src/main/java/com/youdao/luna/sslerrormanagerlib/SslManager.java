/*
 * Decides what a WebView does with an SSL error: SSL_INVALID errors are probed again, and other
 * errors are cancelled at once. The probe, CheckTask, opens a URLConnection to the failing URL
 * with one-second timeouts; if it succeeds the host is recorded in the default SharedPreferences
 * and the handler proceeds, otherwise the handler is cancelled. The singleton keeps the first
 * Context passed in and reuses it for every task, while each task holds the context and handler
 * only through weak references.
 */
package com.youdao.luna.sslerrormanagerlib;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLHandshakeException;

public class SslManager {

    private Context context;
    private SharedPreferences preferenceManager;

    private static volatile SslManager instance;

    private SslManager(Context context) {
        this.context = context;
        preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Double-checked locking on the volatile field; later calls ignore their context argument and
     * keep the first one.
     */
    public static SslManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SslManager.class) {
                if (instance == null) {
                    instance = new SslManager(context);
                }
            }
        }
        return instance;
    }

    private static String getKey(String originKey) {
        Uri url = Uri.parse(originKey);
        return String.format("DICT#SSL:%s", url.getHost());
    }

    private boolean isValid(String url) {
        return preferenceManager.contains(getKey(url));
    }

    /**
     * Only SSL_INVALID leads to a network probe; every other primary error is rejected without
     * one.
     */
    public void handleSslError(SslErrorHandler sslErrorHandler, SslError sslError) {
        int primaryError = sslError.getPrimaryError();
        if (SslError.SSL_INVALID == primaryError) {
            checkError(sslErrorHandler, sslError.getUrl());
        } else {
            sslErrorHandler.cancel();
        }

    }

    private void checkError(SslErrorHandler sslErrorHandler, String errorUrl) {
        CheckTask task = new CheckTask(context, sslErrorHandler, errorUrl);
        task.execute();
    }

    /**
     * Shows nothing for an Application context; otherwise the positive button proceeds and the
     * negative one cancels the SSL error.
     */
    private static void showWarningDialog(final Context context, final SslErrorHandler sslErrorHandler, String errorUrl) {
        if (context instanceof Application) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.https_warning, errorUrl);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sslErrorHandler.proceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sslErrorHandler.cancel();
            }
        });
        AlertDialog create = builder.create();
        create.show();
    }

    private static class CheckTask extends AsyncTask<Void, Long, Boolean> {
        /**
         * Weak references let the context and handler be collected while the probe runs; both are
         * checked for null before use.
         */
        private WeakReference<Context> contextWeakReference;
        private WeakReference<SslErrorHandler> sslErrorHandlerWeakReference;
        private String errorUrl;
        private Exception exception;

        public CheckTask(Context context, SslErrorHandler sslErrorHandler, String errorUrl) {
            sslErrorHandlerWeakReference = new WeakReference<>(sslErrorHandler);
            contextWeakReference = new WeakReference<>(context);
            this.errorUrl = errorUrl;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // An empty URL ends the probe as failed, and onPostExecute then returns early without
            // touching the handler.
            if (TextUtils.isEmpty(errorUrl)) {
                return false;
            }
            try {
                URL url = new URL(errorUrl);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                // Opening and closing the input stream forces the connection and any TLS
                // handshake, so a failure lands in the catch.
                connection.getInputStream().close();
            } catch (Exception e) {
                exception = e;
            }
            if (exception != null) {
                return false;
            }
            // Success is recorded only if the context still exists; without it the probe counts as
            // failed.
            if (contextWeakReference.get() != null) {
                Context context = contextWeakReference.get();
                SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
                // commit writes synchronously, and this method runs on the AsyncTask worker
                // thread.
                preferenceManager.edit().putBoolean(getKey(errorUrl), true).commit();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            if (TextUtils.isEmpty(errorUrl)) {
                return;
            }
            SslErrorHandler sslErrorHandler = sslErrorHandlerWeakReference.get();
            if (sslErrorHandler != null) {
                // A successful probe proceeds, a handshake failure cancels only while the context
                // is still held, and any other failure cancels.
                if (aBoolean) {
                    sslErrorHandler.proceed();
                } else if(exception instanceof SSLHandshakeException) {
                    if(contextWeakReference.get() != null) {
                        sslErrorHandler.cancel();
                    }
                }else {
                    sslErrorHandler.cancel();
                }
            }

        }
    }
}
