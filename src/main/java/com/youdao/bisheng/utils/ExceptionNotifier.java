/*
 * Turns a network or server exception into a localized message and passes it to Toaster.toastLong.
 * Nothing is shown when the context or exception is null.
 */
package com.youdao.bisheng.utils;

import android.content.Context;

import com.youdao.bisheng.web.WebApiException;
import com.youdao.dict.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class ExceptionNotifier {
  public static void notifyException(Context context, Exception exception) {
    String message = getExceptionMessage(context, exception);
    if (context != null && message != null) {
      toastExceptionMessage(context, message);
    }
  }

  private static String getExceptionMessage(Context context, Exception exception) {
    // A null here makes notifyException skip the toast, so callers may pass either argument as
    // null.
    if (context == null || exception == null) {
      return null;
    }

    // Any exception not matched below keeps this unknown-error text.
    String messageString = context.getString(R.string.bisheng_web_exception_unknown_error);
    // Checks are first-match. ConnectException is a subclass of SocketException, and both give the
    // connection-failed text, while the two timeout types share the time-out text.
    if (exception instanceof ConnectTimeoutException) {
      messageString = context.getString(R.string.bisheng_web_exception_time_out);
    } else if (exception instanceof SocketTimeoutException) {
      messageString = context.getString(R.string.bisheng_web_exception_time_out);
    } else if (exception instanceof ConnectException) {
      messageString = context.getString(R.string.bisheng_web_exception_connection_failed);
    } else if (exception instanceof SocketException) {
      messageString = context.getString(R.string.bisheng_web_exception_connection_failed);
    } else if (exception instanceof WebApiException) {
      messageString = context.getString(R.string.bisheng_web_exception_server_error);
    }
    return messageString;
  }

  private static void toastExceptionMessage(Context context, String message) {
    Toaster.toastLong(context, message);
  }
}
