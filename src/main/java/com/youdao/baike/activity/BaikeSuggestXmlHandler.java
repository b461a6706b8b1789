package com.youdao.baike.activity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the suggest server's answer: one suggestion an &lt;item&gt;, its word in the item's
 * &lt;title&gt; (or, lacking one, the item's own text).
 */
public class BaikeSuggestXmlHandler extends DefaultHandler {
    private static final String ITEM = "item";
    private static final String TITLE = "title";

    private final List<String> mSuggestEntry = new ArrayList<String>();
    private StringBuilder mItemText;
    private StringBuilder mTitleText;
    private String mTitle;

    public List<String> getSuggestEntry() {
        return mSuggestEntry;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName.length() > 0 ? localName : qName;
        if (ITEM.equals(name)) {
            mItemText = new StringBuilder();
            mTitle = null;
        } else if (TITLE.equals(name) && mItemText != null) {
            mTitleText = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mTitleText != null) {
            mTitleText.append(ch, start, length);
        } else if (mItemText != null) {
            mItemText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.length() > 0 ? localName : qName;
        if (TITLE.equals(name) && mTitleText != null) {
            mTitle = mTitleText.toString().trim();
            mTitleText = null;
        } else if (ITEM.equals(name) && mItemText != null) {
            String word = mTitle != null ? mTitle : mItemText.toString().trim();
            if (word.length() > 0) {
                mSuggestEntry.add(word);
            }
            mItemText = null;
        }
    }
}
