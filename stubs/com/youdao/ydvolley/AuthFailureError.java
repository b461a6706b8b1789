// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.AuthFailureError: the served volley's AuthFailureError under the fork's name,
// so getHeaders() of the fork's requests may throw it.
package com.youdao.ydvolley;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}
