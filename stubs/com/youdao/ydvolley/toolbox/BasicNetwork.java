// Stand-in for the maker's volley fork (com.youdao.ydvolley.toolbox), which no registry serves.
// Replaces com.youdao.ydvolley.toolbox.BasicNetwork: the served volley's network over an HttpStack.
package com.youdao.ydvolley.toolbox;

import com.youdao.ydvolley.Network;

public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork implements Network {

    public BasicNetwork(com.android.volley.toolbox.HttpStack httpStack) {
        super(httpStack);
    }
}
