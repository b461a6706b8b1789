// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.Cache: the served volley's cache interface (and its Entry) under the fork's name.
package com.youdao.ydvolley;

public interface Cache extends com.android.volley.Cache {
}
