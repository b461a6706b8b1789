package com.youdao.dict.common.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the text of the element being read in buffer: buffer is emptied at
 * each start tag, so at an end tag it holds the text since the last start tag.
 */
public class BaseXmlHandler extends DefaultHandler {

    protected StringBuffer buffer = new StringBuffer();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        buffer.setLength(0);
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        buffer.append(ch, start, length);
    }

    /**
     * The collected text without leading and trailing white space.
     */
    protected String trimBuffer(StringBuffer buffer) {
        return buffer.toString().trim();
    }
}
