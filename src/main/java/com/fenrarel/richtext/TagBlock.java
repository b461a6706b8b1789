package com.fenrarel.richtext;

import java.util.HashMap;
import java.util.Map;

/**
 * An open tag while its text is read: the tag name and its attributes. A style marks where the
 * block starts by setting the block itself on the text.
 */
public class TagBlock {
    private final String mTag;
    private final Map<String, String> mAttributes;

    public TagBlock(String tag, Map<String, String> attributes) {
        mTag = tag;
        mAttributes = attributes == null ? new HashMap<String, String>() : attributes;
    }

    public String getTag() {
        return mTag;
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }
}
