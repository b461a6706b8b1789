// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.HttpStack: the served volley's HttpStack under the fork's name.
package com.youdao.ydvolley.toolbox;

public interface HttpStack extends com.android.volley.toolbox.HttpStack {
}
