/*
 * Preference keys for community state; the message key holds the JSON that
 * CommunityContext.getDiscoveryData parses.
 */
package com.youdao.community.common;

public class PreferenceConsts {
    public static final long USE_INTERVAL_DFV = 0l;

    public static final String COMMUNITY_MESSAGE = "community_message";

    public static final String COMMUNITY_INTERVAL = "community_interval";

    public static final String COMMUNITY_CHANNEL_TIP_ID = "community_channel_tip_id";
}
