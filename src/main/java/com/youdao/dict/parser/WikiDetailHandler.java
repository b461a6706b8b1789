/*
 * Fills the public entity with an encyclopedia entry parsed from XML. A four-state machine follows
 * the nesting: the yodaodict root, a BAIKE-DETAILS block inside it, and each section inside that
 * block. Opening a section appends a new section object, and that section's subtitle and content
 * are written to the last one in the list. Closing each of those three elements returns to the
 * enclosing state, and every field is taken from the trimmed base-class buffer when its element
 * closes. Elements count only at their own level, so a title inside a section is not read as the
 * entry's title.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WikiDetailHandler extends BaseXmlHandler {

    //word
    private static final String INPUT_WORD_TOKEN = "input";

    //wiki item
    private static final String WIKI_TOKEN = "BAIKE-DETAILS";
    private static final String WIKI_TITLE_TOKEN = "title";
    private static final String WIKI_EDIT_URL_TOKEN = "editUrl";
    private static final String WIKI_HEAD_SECTION_TOKEN = "headSection";
    private static final String WIKI_SECTION_TOKEN = "section";
    private static final String WIKI_SECTION_TITLE_TOKEN = "subtitle";
    private static final String WIKI_SECTION_CONTENT_TOKEN = "content";

    private static final String SOURCE_LOGO_TOKEN = "logo";
    private static final String SOURCE_URL_TOKEN = "url";
    private static final String SOURCE_NAME_TOKEN = "name";
    private static final String TYPO_ITEM_TOKEN = "typo";
    
    private static final String BASE_INFO_TOKEN = "yodaodict";

    private static final int READ_NONE = 0;
    private static final int READ_BASE_INFO = 1;
    private static final int READ_WIKI = 2;
    private static final int READ_WIKI_SECTION = 3;

    private int readingState;

    public YDDict.YDWikiEntity entity = new YDDict.YDWikiEntity();

    public WikiDetailHandler() {
    }

    @Override
    public void startDocument() throws SAXException {
        readingState = READ_NONE;
        // Emptied before the base class's startDocument, so no text carries over from an earlier
        // parse with this handler.
        buffer.setLength(0);
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        switch (readingState) {
        case READ_BASE_INFO:
            if (localName.equals(INPUT_WORD_TOKEN)) {
                entity.input = trimBuffer(buffer);
            } else if (localName.equals(TYPO_ITEM_TOKEN)) {
                // Typos may repeat and are appended in document order, while input keeps only its
                // last value.
                entity.typos.add(trimBuffer(buffer));
            } else if (localName.equals(BASE_INFO_TOKEN)) {
                readingState = READ_NONE;
            }
            break;
        case READ_WIKI:
            if (localName.equals(SOURCE_URL_TOKEN)) {
                // Source and title fields read at this level overwrite any earlier value, so the
                // last occurrence wins.
                entity.url = trimBuffer(buffer);
            } else if (localName.equals(SOURCE_LOGO_TOKEN)) {
                entity.logo = trimBuffer(buffer);
            } else if (localName.equals(SOURCE_NAME_TOKEN)) {
                entity.name = trimBuffer(buffer);
            } else if (localName.equals(WIKI_TITLE_TOKEN)) {
                entity.title = trimBuffer(buffer);
            } else if (localName.equals(WIKI_EDIT_URL_TOKEN)) {
                entity.editUrl = trimBuffer(buffer);
            } else if (localName.equals(WIKI_HEAD_SECTION_TOKEN)) {
                entity.headSection = trimBuffer(buffer);
            } else if (localName.equals(WIKI_TOKEN)) {
                readingState = READ_BASE_INFO;
            }
            break;
        case READ_WIKI_SECTION:
            if (localName.equals(WIKI_SECTION_TITLE_TOKEN)) {
                // getLast depends on startElement having added a section when this section opened,
                // so the list is not empty here.
                entity.sections.getLast().subTitle = trimBuffer(buffer);
            } else if (localName.equals(WIKI_SECTION_CONTENT_TOKEN)) {
                entity.sections.getLast().content = trimBuffer(buffer);
            } else if (localName.equals(WIKI_SECTION_TOKEN)) {
                readingState = READ_WIKI;
            }
            break;
        }

        super.endElement(uri, localName, name);
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        switch (readingState) {
        case READ_NONE:
            if (localName.equals(BASE_INFO_TOKEN)) {
                readingState = READ_BASE_INFO;
            }
            break;
        case READ_BASE_INFO:
            if (localName.equals(WIKI_TOKEN)) {
                readingState = READ_WIKI;
            }
            break;
        case READ_WIKI:
            if (localName.equals(WIKI_SECTION_TOKEN)) {
                readingState = READ_WIKI_SECTION;
                // Adding the section when it opens lets subtitle and content close in either order
                // and still land on the same object.
                entity.sections.add(new YDDict.YDWikiSection());
            }
            break;
        }

        super.startElement(uri, localName, name, attributes);
    }
}
