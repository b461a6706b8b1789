package com.netease.mam.agent.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the agent. STATE_KEY_MAP renames fields for the upload; a field it does not name
 * keeps its own name, as all do now.
 */
public class Const {
    public static final Map<String, String> STATE_KEY_MAP =
            Collections.unmodifiableMap(new HashMap<String, String>());
}
