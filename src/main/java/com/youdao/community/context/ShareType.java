/*
 * Lists share targets, each with a distinct power-of-two bit and a name string, plus NULL with
 * value 0. Collector keeps a set of targets as a bitmask in one int. It turns that mask back into
 * types or names in declaration order.
 */
package com.youdao.community.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享类型，必须为2的n次方
 */
public enum ShareType implements Serializable {

    QQ(1, "qq"),

    WEIBO(2, "weibo"),

    WECHAT(4, "wechat"),

    WECHAT_MOMENTS(8, "wechat_moments"),

    YIXIN(16, "yixin"),

    YIXIN_QUAN(32, "yixinquan"),

    QQZONE(64, "qq_zone"),

    OTHER(128, "other"),

    NULL(0, "");

    private final int mValue;
    private final String mName;

    private ShareType(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    public boolean isNull() {
        return this == NULL;
    }

    /**
     * add ORs a type's bit into addition and remove clears it, so adding WECHAT (4) and QQZONE
     * (64) gives 68. Adding the same type twice changes nothing.
     */
    public static class Collector implements Serializable {
        int addition;

        public void add(ShareType type) {
            addition |= type.getValue();
        }

        public void remove(ShareType type) {
            addition &= (~type.getValue());
        }

        /**
         * Walks values() in declaration order and keeps each type whose bit is set in the mask.
         * With a mask of 68 this yields WECHAT then QQZONE. NULL's value of 0 can never match, so
         * it is never returned.
         */
        public List<ShareType> getShareTypes() {
            List<ShareType> types = new ArrayList<>();
            for (ShareType type : ShareType.values()) {
                if ((type.getValue() & addition) != NULL.getValue()) {
                    types.add(type);
                }
            }

            return types;
        }

        public List<String> getNames() {
            List<String> names = new ArrayList<>();
            for (ShareType type : ShareType.values()) {
                if ((type.getValue() & addition) != NULL.getValue()) {
                    names.add(type.getName());
                }
            }

            return names;
        }

        /**
         * True only when no bit is set, as for a new collector or after every added type was
         * removed.
         */
        public boolean empty() {
            return addition == NULL.getValue();
        }
    }

    public static Collector newCollector() {
        return new Collector();
    }
}
