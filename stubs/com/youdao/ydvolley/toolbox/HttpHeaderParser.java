// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.HttpHeaderParser: the served volley's parseCacheHeaders and parseCharset.
package com.youdao.ydvolley.toolbox;

public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
