/*
 * Exposes native community actions to page scripts: each bridge-annotated method builds a handler
 * that reads named fields from the incoming Message, forwards them to one ICommunityHandler, and
 * answers the page with an ok or error JSON object. The handler is held only weakly, so every call
 * looks it up again and answers with an error once it has been collected. The statistics handler
 * does not use the handler at all and reports to Stats with the source from CommunityContext.
 */
package com.youdao.community.ydk;

import com.youdao.community.context.CommunityContext;
import com.youdao.community.tools.Stats;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import java.lang.ref.WeakReference;

/**
 * js sdk basic api for community
 */
public class CommunityExtraApi {
    /**
     * Weak link to the screen-side handler so this bridge object does not keep it alive; it is
     * read through getRef on every call.
     */
    WeakReference<ICommunityHandler> mRef;

    /**
     * Returns null once the handler has been garbage-collected, so every caller checks for null
     * before use.
     */
    private ICommunityHandler getRef() {
        return mRef.get();
    }

    /**
     * Only a weak reference is kept, so the caller must hold a strong reference to the handler for
     * as long as these bridge methods should reach it.
     */
    public CommunityExtraApi(ICommunityHandler ref) {
        this.mRef = new WeakReference<ICommunityHandler>(ref);
    }

    /**
     * 发帖
     */
    @JsBridgeInterface
    public BaseJsHandler postEditor() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // Missing fields fall back to empty strings, so the handler receives "" rather
                // than null for an absent url or channel.
                String url = YDKMsgUtils.optString(message, "url", "");
                String channel = YDKMsgUtils.optString(message, "channel", "");
                ICommunityHandler ref = getRef();
                if (ref != null) {
                    // The message itself is passed along and no reply is sent here on success,
                    // which leaves answering the page to the handler.
                    ref.postEditor(message, url, channel);
                } else {
                    // mYdkManager comes from the bridge handler base class; the error object tells
                    // the page the native side is no longer there.
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 回复后返回文章详情显示回复信息
     */
    @JsBridgeInterface
    public BaseJsHandler postReplyInfo() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // An absent replyCount becomes 0, and that 0 is still passed on to showReplyInfo.
                int replyCount = YDKMsgUtils.optInt(message, "replyCount", 0);
                ICommunityHandler ref = getRef();

                if (ref != null) {
                    ref.showReplyInfo(replyCount);
                    // The ok reply is sent right after showReplyInfo returns, so it confirms the
                    // call was made, not any later result.
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 我的帖子
     */
    @JsBridgeInterface
    public BaseJsHandler showUC() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.showUC();
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }


            }
        };
    }

    /**
     * 显示回复编辑
     */
    @JsBridgeInterface
    public BaseJsHandler showReplyEditor() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // Five fields are read and mapped onto the handler's parameters by position: url
                // becomes topicUrl and user becomes the parameter named title, while silence
                // defaults to false.
                String postId = YDKMsgUtils.optString(message, "postId", "");
                String replyTo = YDKMsgUtils.optString(message, "replyTo", "");
                boolean silence = YDKMsgUtils.optBoolean(message, "silence", false);
                String replyUrl = YDKMsgUtils.optString(message, "url", "");
                String user = YDKMsgUtils.optString(message, "user", "");

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    // When a handler is present this branch sends no reply to the page; only the
                    // error path answers here.
                    ref.showReplyEditor(silence, postId, replyTo, replyUrl, user);
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 删除帖子
     */
    @JsBridgeInterface
    public BaseJsHandler showPostDelete() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // An absent postId reaches showPostDelete as an empty string.
                String postId = YDKMsgUtils.optString(message, "postId", "");

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.showPostDelete(postId);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 设置title
     */
    @JsBridgeInterface
    public BaseJsHandler setTitle() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // The default differs from the other handlers: with no title field the handler is
                // given the fixed text 圈子 instead of an empty string.
                String title = YDKMsgUtils.optString(message, "title", "圈子");

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.setTitle(title);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * H5端统计
     */
    @JsBridgeInterface
    public BaseJsHandler doCommunityStatistics() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // These values go straight to Stats and not to the community handler, so this call
                // still answers ok after the handler is gone.
                String activity = YDKMsgUtils.optString(message, "activity", "");
                String action = YDKMsgUtils.optString(message, "action", "");
                String style = YDKMsgUtils.optString(message, "style", "");
                String id = YDKMsgUtils.optString(message, "id", "");
                // sound_length stays a string and defaults to "0"; for example, a message with
                // only activity and action set reports empty style and id and a length of "0".
                String sound_length = YDKMsgUtils.optString(message, "sound_length", "0");

                if (activity != null) {
                    // The source is read from the CommunityContext singleton at call time, not
                    // captured when this handler was built.
                    Stats.doCommunityStatistics(activity, action, style, id,
                            sound_length, CommunityContext.getInstance().getSource());
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 显示频道列表
     */
    @JsBridgeInterface
    public BaseJsHandler showChannel() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.showChannel();
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 退出圈子
     */
    @JsBridgeInterface
    public BaseJsHandler close() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // An absent msg is forwarded to close as an empty string.
                String msg = YDKMsgUtils.optString(message, "msg", "");

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.close(msg);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 设置下拉刷新是否可用
     */
    @JsBridgeInterface
    public BaseJsHandler setRefreshEnabled() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // An absent enabled field is treated as false and passed to setRefreshEnabled.
                boolean enabled = YDKMsgUtils.optBoolean(message, "enabled", false);

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.setRefreshEnabled(enabled);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 设置刷新
     */
    @JsBridgeInterface
    public BaseJsHandler setRefreshing() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // Same pattern as setRefreshEnabled: an absent field means false, and the ok reply
                // follows the handler call.
                boolean refreshing = YDKMsgUtils.optBoolean(message, "refreshing", false);

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.setRefreshing(refreshing);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 设置加载更多是否可用
     */
    @JsBridgeInterface
    public BaseJsHandler setLoadMoreEnabled() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // Reads the same enabled key as setRefreshEnabled but routes it to
                // setLoadMoreEnabled; absent means false.
                boolean enabled = YDKMsgUtils.optBoolean(message, "enabled", false);

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.setLoadMoreEnabled(enabled);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

    /**
     * 设置正在加载更多
     */
    @JsBridgeInterface
    public BaseJsHandler setLoadingMore() {
        return new BaseJsHandler() {
            @Override
            public void handle(Message message) {
                // The key is loadingMore, matching the local name; absent means false, and an ok
                // reply follows once the handler has been called.
                boolean loadingMore = YDKMsgUtils.optBoolean(message, "loadingMore", false);

                ICommunityHandler ref = getRef();
                if (ref != null) {
                    ref.setLoadingMore(loadingMore);
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                } else {
                    mYdkManager.response(message, JsonUtils.makeErrorJsonObject());
                }
            }
        };
    }

}
