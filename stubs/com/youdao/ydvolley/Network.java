// Stand-in for the maker's volley fork (com.youdao.ydvolley), which no registry serves.
// Replaces com.youdao.ydvolley.Network: the served volley's network interface under the fork's name.
package com.youdao.ydvolley;

public interface Network extends com.android.volley.Network {
}
