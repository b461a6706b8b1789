package com.youdao.community.activity;

import com.youdao.community.context.CommunityContext;

/**
 * The community's post editor: the editor page of Params.url in a community screen. The channel,
 * title and content of the post travel along as the page's arguments.
 */
public class CommunityPostActivity extends CommunityActivity {

    public static class Params {
        public static final String url = CommunityContext.Params.URL;
        public static final String channel = "channel";
        public static final String title = "title";
        public static final String content = "content";
    }
}
