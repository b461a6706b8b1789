/*
 * Routes a deep-link intent to a handler chosen by the exact host of its data URI. The
 * host-to-handler table is filled once, when the class loads.
 */
package com.youdao.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class DeepLinkManager {

    /**
     * xue.youdao.com and ke.youdao.com each get their own DeepLinkXueYouDao instance.
     */
    private static HashMap<String,IDispatchUri> mSupport = new HashMap<>();

    static {
        mSupport.put("youdao.com",new DeepLinkYouDao());
        mSupport.put("xue.youdao.com",new DeepLinkXueYouDao());
        mSupport.put("ke.youdao.com",new DeepLinkXueYouDao());
        mSupport.put("m.youdao.com",new DeepLinkMYouDao());
        mSupport.put("live.youdao.com",new DeepLinkLiveYouDao());
    }

    public static void doDispatch(Context context, Intent intent){
        Uri uri = intent.getData();
        if(uri != null){
            String host = uri.getHost();
            IDispatchUri dispatch = mSupport.get(host);
            if(dispatch != null){
                dispatch.dispatch(context, intent);
            }
        }
    }
}
