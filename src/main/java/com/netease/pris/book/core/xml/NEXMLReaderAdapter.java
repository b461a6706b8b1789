package com.netease.pris.book.core.xml;

import android.util.Xml;

import com.netease.pris.book.natives.NEFile;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads an XML file and hands its elements and text to the handlers a reader overrides.
 * A handler that returns true stops the reading.
 */
public abstract class NEXMLReaderAdapter {
    private HashMap<String, String> mNamespaceMap = new HashMap<String, String>();

    public boolean read(NEFile file) {
        InputStream in = null;
        try {
            in = file.getInputStream();
            return read(in);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean read(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // books carry html entities (&nbsp;) that no DTD of theirs is read for
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            parser.setInput(in, null);
            mNamespaceMap.clear();
            NEStringMap attributes = new NEStringMap();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    attributes.clear();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        if (processNamespaces() && name.startsWith("xmlns:")) {
                            mNamespaceMap.put(parser.getAttributeValue(i), name.substring(6));
                        }
                        attributes.put(name, parser.getAttributeValue(i));
                    }
                    String tag = parser.getName();
                    if (!processNamespaces()) {
                        int idx = tag.indexOf(':');
                        tag = idx >= 0 ? tag.substring(idx + 1) : tag;
                    }
                    if (startElementHandler(tag, attributes)) {
                        break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (!processNamespaces()) {
                        int idx = tag.indexOf(':');
                        tag = idx >= 0 ? tag.substring(idx + 1) : tag;
                    }
                    if (endElementHandler(tag)) {
                        break;
                    }
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF) {
                    String text = parser.getText();
                    if (text != null && text.length() > 0) {
                        char[] data = text.toCharArray();
                        characterDataHandler(data, 0, data.length);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The value of namespace:name, by the prefix the document gave the namespace; a null
     * namespace names a plain attribute.
     */
    public String getAttributeValue(NEStringMap attributes, String namespace, String name) {
        if (namespace == null) {
            return attributes.getValue(name);
        }
        String prefix = mNamespaceMap.get(namespace);
        if (prefix != null) {
            String value = attributes.getValue(prefix + ":" + name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public boolean startElementHandler(String tag, NEStringMap attributes) {
        return false;
    }

    public boolean endElementHandler(String tag) {
        return false;
    }

    public void characterDataHandler(char[] data, int start, int len) {
    }

    public boolean dontCacheAttributeValues() {
        return false;
    }

    public boolean processNamespaces() {
        return false;
    }

    public List<String> externalDTDs() {
        return Collections.emptyList();
    }
}
