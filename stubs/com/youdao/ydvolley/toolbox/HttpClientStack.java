// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.HttpClientStack: the served volley's Apache HttpClient stack.
package com.youdao.ydvolley.toolbox;

import org.apache.http.client.HttpClient;

public class HttpClientStack extends com.android.volley.toolbox.HttpClientStack implements HttpStack {

    public HttpClientStack(HttpClient client) {
        super(client);
    }
}
