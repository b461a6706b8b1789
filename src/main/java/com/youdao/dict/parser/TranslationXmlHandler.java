/*
 * Reads a translation reply from XML into the public interpret entity. Inside a response element,
 * the trimmed text of the input and translation elements becomes the entity's input and output,
 * and elements outside response are ignored. The text comes from the buffer kept by
 * BaseXmlHandler, and each event is passed on to the base class after this handler's own step.
 */
package com.youdao.dict.parser;

import com.youdao.dict.common.utils.BaseXmlHandler;
import com.youdao.dict.model.YDWebTranslationEntity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranslationXmlHandler extends BaseXmlHandler {
    private static final String BASE_INFO_TOKEN = "response";
    private static final String OUTPUT_TOKEN = "translation";
    private static final String INPUT_TOKEN = "input";

    private static final int READ_NONE = 0;
    private static final int READ_BASE_INFO = 1;

    /**
     * Holds READ_BASE_INFO only between the opening and closing response tags.
     */
    private int state;

    public YDWebTranslationEntity interpret = new YDWebTranslationEntity();

    public TranslationXmlHandler() {
    }

    @Override
    public void startDocument() throws SAXException {
        state = READ_NONE;
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        switch (state) {
        case READ_BASE_INFO:
            // The buffer is read here, before super.endElement runs below; a repeated input or
            // translation element overwrites the earlier value.
            if (localName.equals(INPUT_TOKEN)) {
                interpret.input = trimBuffer(buffer);
            } else if (localName.equals(OUTPUT_TOKEN)) {
                interpret.output = trimBuffer(buffer);
            } else if (localName.equals(BASE_INFO_TOKEN)) {
                state = READ_NONE;
            }
            break;
        }

        super.endElement(uri, localName, name);
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        switch (state) {
        case READ_NONE:
            if (localName.equals(BASE_INFO_TOKEN)) {
                state = READ_BASE_INFO;
            }
            break;
        }

        super.startElement(uri, localName, name, attributes);
    }
}
