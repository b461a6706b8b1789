package com.youdao.ydpublish.context;

/**
 * Holds the host app's adapter for the publish module; the app attaches it once at start.
 */
public class PublishContext {
    private static final PublishContext INSTANCE = new PublishContext();

    private PublishAdapter mAdapter;

    public static PublishContext getInstance() {
        return INSTANCE;
    }

    public void attach(PublishAdapter adapter) {
        mAdapter = adapter;
    }
}
