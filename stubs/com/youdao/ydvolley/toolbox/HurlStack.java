// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.HurlStack: the served volley's HttpURLConnection stack.
package com.youdao.ydvolley.toolbox;

public class HurlStack extends com.android.volley.toolbox.HurlStack implements HttpStack {
}
