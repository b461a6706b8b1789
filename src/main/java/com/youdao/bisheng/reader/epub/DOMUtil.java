package com.youdao.bisheng.reader.epub;

import org.w3c.dom.Element;

public class DOMUtil {

    /**
     * The attribute's value, or null when the element does not have it.
     */
    public static String getAttribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
