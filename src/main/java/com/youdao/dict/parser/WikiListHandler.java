/*
 * Fills one YDWikiListEntity from a SAX stream of a yodaodict response that holds a BAIKE-Query
 * list. readingState moves inward in startElement, which also appends a new item at each item tag,
 * and outward in endElement when the matching closing tag arrives. endElement writes the inherited
 * buffer's trimmed text into the entity, or into its last item, according to the current state.
 * The input word and typos are written straight into the entity, so their order relative to the
 * list does not matter.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict.YDWikiItem;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.common.utils.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WikiListHandler extends BaseXmlHandler{

	/**
	 * Tag names are matched against localName. "title" is read as the item key, and only inside an
	 * item.
	 */
	private static final String BASE_INFO_TOKEN = "yodaodict";
	private static final String INPUT_WORD_TOKEN = "input";
	
	private static final String WIKI_TOKEN = "BAIKE-Query";
	
	private static final String WIKI_ITEM_TOKEN = "item";
	private static final String WIKI_ITEM_KEY_TOKEN = "title";
	private static final String WIKI_ITEM_IMAGE_TOKEN = "image";
	private static final String WIKI_ITEM_SUMMARY_TOKEN = "summary";
	
	private static final String SOURCE_NAME_TOKEN = "name";
	private static final String SOURCE_URL_TOKEN = "url";
	
	private static final String TYPO_ITEM_TOKEN = "typo";
	
	// reading state
	private static final int READ_NONE = 0;
	private static final int READ_BASE_INFO = 1;
	private static final int READ_WIKI = 2;
	private static final int READ_WIKI_ITEM = 3;
	
	/**
	 * Starts at READ_NONE for each document and changes only when an expected tag is matched.
	 */
	private int readingState;
	/**
	 * Created once with the handler and not replaced by startDocument. Parsing a second document
	 * with the same handler adds to the same entity.
	 */
	public YDWikiListEntity entity = new YDWikiListEntity();
	
	@Override
	public void startDocument() throws SAXException {
		readingState = READ_NONE;
        buffer.setLength(0);
        super.startDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch(readingState) {
		case READ_BASE_INFO:
			if (localName.equals(BASE_INFO_TOKEN)) {
				readingState = READ_NONE;
			} 
			else if (localName.equals(INPUT_WORD_TOKEN)) {
				entity.input = trimBuffer(buffer);
			}
			else if (localName.equals(TYPO_ITEM_TOKEN)) {
				// Typos are added in the order they close. Duplicates are kept.
				entity.typos.add(trimBuffer(buffer));
			}
			break;
		case READ_WIKI:
			if (localName.equals(SOURCE_URL_TOKEN)) {
				entity.url = trimBuffer(buffer);
			}
			else if (localName.equals(SOURCE_NAME_TOKEN)) {
				entity.name = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_TOKEN)) {
				// Closing the list element returns to READ_BASE_INFO, so later input and typo tags
				// are still read.
				readingState = READ_BASE_INFO;
			}
			break;
		case READ_WIKI_ITEM:
			if (localName.equals(WIKI_ITEM_KEY_TOKEN)) {
				// getLast is the item appended when the enclosing item tag opened.
				entity.items.getLast().key = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_ITEM_SUMMARY_TOKEN)) {
				entity.items.getLast().summary = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_ITEM_IMAGE_TOKEN)) {
				entity.items.getLast().image = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_ITEM_TOKEN)) {
				readingState = READ_WIKI;
			}
			break;
		}
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch(readingState) {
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
			if (localName.equals(WIKI_ITEM_TOKEN)) {
				readingState = READ_WIKI_ITEM;
				// The item is appended before any of its child tags close, so endElement always
				// has a last item to fill.
				entity.items.add(new YDWikiItem());
			}
			break;
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
}
