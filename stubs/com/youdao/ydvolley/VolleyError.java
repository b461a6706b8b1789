// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.VolleyError: the served volley's error (com.android.volley), under the fork's name.
package com.youdao.ydvolley;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.NetworkResponse response) {
        super(response);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }

    /** The served volley's error as the fork's: same response, the original as cause. */
    public static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError result = new VolleyError(error.networkResponse);
        result.initCause(error);
        return result;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message == null && getCause() != null ? getCause().toString() : message;
    }
}
