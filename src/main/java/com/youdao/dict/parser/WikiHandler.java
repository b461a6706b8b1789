/*
 * Builds a wiki result object from a SAX stream of a yodaodict XML response, producing either a
 * detail entity (YDWikiEntity) or a list entity (YDWikiListEntity), depending on which of the two
 * wiki elements opens first inside the base info element. readingState works as a small state
 * machine over the nesting: startElement steps inward and appends a new section or item, and
 * endElement stores the inherited buffer's trimmed text into the entity or its newest child, then
 * steps back out on a closing tag. The input word and any typos that arrive before the entity
 * exists are held in fields and copied in when it is created. If neither wiki element appears,
 * endDocument supplies an empty detail entity.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict.YDWikiEntity;
import com.youdao.dict.YDDict.YDWikiItem;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.YDDict.YDWikiSection;
import com.youdao.dict.common.utils.BaseXmlHandler;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WikiHandler extends BaseXmlHandler{

	/**
	 * Tag names are compared with localName. "title" appears twice, as the entity title and as the
	 * item key, but each is checked only in its own state, so they never collide.
	 */
	private static final String BASE_INFO_TOKEN = "yodaodict";
	private static final String INPUT_WORD_TOKEN = "input";
	
	private static final String WIKI_LIST_TOEKN = "BAIKE-Query";
	private static final String WIKI_DETIAL_TOKEN = "BAIKE-DETAILS";
	private static final String WIKI_SECTION_TOKEN = "section";
	private static final String WIKI_SECTION_CONTENT_TOKEN = "content";
	private static final String WIKI_SECTION_TITLE_TOKEN = "subtitle";
	private static final String WIKI_HEAD_SECTION_TOKEN = "headSection";
	private static final String WIKI_TITLE_TOKEN = "title";
	private static final String WIKI_EDIT_URL_TOKEN = "editUrl";
	
	private static final String WIKI_ITEM_TOKEN = "item";
	private static final String WIKI_ITEM_KEY_TOKEN = "title";
	private static final String WIKI_ITEM_IMAGE_TOKEN = "image";
	private static final String WIKI_ITEM_SUMMARY_TOKEN = "summary";
	
	private static final String SOURCE_NAME_TOKEN = "name";
	private static final String SOURCE_URL_TOKEN = "url";
	private static final String SOURCE_LOGO_TOKEN = "logo";
	
	private static final String TYPO_ITEM_TOKEN = "typo";
	
	// reading state
	private static final int READ_NONE = 0;
	/**
	 * Each state marks how deep the parser is: inside the base element, inside a wiki element, or
	 * inside one section or item.
	 */
	private static final int READ_BASE_INFO = 1;
	private static final int READ_WIKI = 2;
	private static final int READ_WIKI_SECTION = 3;
	private static final int READ_WIKI_ITEM = 4;
	
	/**
	 * startDocument resets this to READ_NONE. Every transition happens only when the expected tag
	 * name is matched.
	 */
	private int readingState;
	private String input;
	
	/**
	 * The value is a YDWikiEntity or a YDWikiListEntity, so callers must check its type. It stays
	 * null until a wiki element opens or the document ends.
	 */
	public Object entity = null;
	/**
	 * Starts as true and becomes false only when the list element opens. It selects which cast
	 * endElement uses for typo and source fields.
	 */
	private boolean isDetialMode = true;
	/**
	 * Holds typos that are read before any entity exists. They are moved into the entity when it
	 * is created and the list is then emptied.
	 */
	public LinkedList<String> typos = new LinkedList<String>();
	
	@Override
	public void startDocument() throws SAXException {
		readingState = READ_NONE;
        // Emptied so that text left over from an earlier parse does not get prepended to the first
        // element's text.
        buffer.setLength(0);
        super.startDocument();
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
			if (localName.equals(WIKI_DETIAL_TOKEN)) {
				// input is copied only at this moment, so an input element that closes after the
				// wiki element opens does not reach the entity.
				entity = new YDWikiEntity();
				((YDWikiEntity)entity).input = this.input;
				for (int i = 0; i < this.typos.size(); ++i) {
					((YDWikiEntity)entity).typos.add(typos.get(i));
				}
				// Cleared so the pending typos are not held in two places once the entity owns
				// them.
				typos.clear();
				readingState = READ_WIKI;
			}
			else if (localName.equals(WIKI_LIST_TOEKN)) {
				entity = new YDWikiListEntity();
				((YDWikiListEntity)entity).input = this.input;
				for (int i = 0; i < this.typos.size(); ++i) {
					((YDWikiListEntity)entity).typos.add(typos.get(i));
				}
				typos.clear();
				readingState = READ_WIKI;
				// From here on, endElement casts to the list type.
				isDetialMode = false;
			}
			break;
		case READ_WIKI:
			// Items are cast to the list entity and sections to the detail entity, so each tag
			// must appear only under its matching wiki element, or the cast fails with
			// ClassCastException.
			if (localName.equals(WIKI_ITEM_TOKEN)) {
				readingState = READ_WIKI_ITEM;
				((YDWikiListEntity)entity).items.add(new YDWikiItem());
			}
			else if (localName.equals(WIKI_SECTION_TOKEN)) {
				readingState = READ_WIKI_SECTION;
				((YDWikiEntity)entity).sections.add(new YDWikiSection());
			}
			break;
		default:
			break;
		}
		// Every element is passed on to the base handler, whatever the state.
		super.startElement(uri, localName, qName, attributes);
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
				// Kept in a field, not in the entity, because the entity may not exist yet.
				input = trimBuffer(buffer);
			}
			else if (localName.equals(TYPO_ITEM_TOKEN)) {
				// After the entity exists (including after its wiki element has closed and the
				// state is back at READ_BASE_INFO), typos go straight into it. Before that, they
				// wait in the pending list.
				if (entity != null) {
					if (this.isDetialMode) {
						((YDWikiEntity)entity).typos.add(trimBuffer(buffer));
					}
					else {
						((YDWikiListEntity)entity).typos.add(trimBuffer(buffer));
					}
				}
				else {
					typos.add(trimBuffer(buffer));
				}
			}
			break;
		case READ_WIKI:
			// Detail mode fills source and page fields. Closing BAIKE-DETAILS returns to
			// READ_BASE_INFO, so later input and typo tags are still read.
			if (this.isDetialMode) {
				if (localName.equals(SOURCE_URL_TOKEN)) {
					((YDWikiEntity)entity).url = trimBuffer(buffer);
				}
				else if (localName.equals(SOURCE_LOGO_TOKEN)) {
					((YDWikiEntity)entity).logo = trimBuffer(buffer);
				}
				else if (localName.equals(SOURCE_NAME_TOKEN)) {
					((YDWikiEntity)entity).name = trimBuffer(buffer);
				}
				else if (localName.equals(WIKI_TITLE_TOKEN)) {
					((YDWikiEntity)entity).title = trimBuffer(buffer);
				}
				else if (localName.equals(WIKI_EDIT_URL_TOKEN)) {
					((YDWikiEntity)entity).editUrl = trimBuffer(buffer);
				}
				else if (localName.equals(WIKI_HEAD_SECTION_TOKEN)) {
					((YDWikiEntity)entity).headSection = trimBuffer(buffer);
				}
				else if (localName.equals(WIKI_DETIAL_TOKEN)) {
					readingState = READ_BASE_INFO;
				}
			}
			else {
				// List mode reads only url and name at this level. Item fields are handled in
				// READ_WIKI_ITEM.
				if (localName.equals(SOURCE_URL_TOKEN)) {
					((YDWikiListEntity)entity).url = trimBuffer(buffer);
				}
				else if (localName.equals(SOURCE_NAME_TOKEN)) {
					((YDWikiListEntity)entity).name = trimBuffer(buffer);
				}
				else if (localName.equals(WIKI_LIST_TOEKN)) {
					readingState = READ_BASE_INFO;
				}
			}
			break;
		case READ_WIKI_SECTION:
			// These fields go to the section that startElement appended last, which is the one
			// still open.
			if (localName.equals(WIKI_SECTION_TITLE_TOKEN)) {
				((YDWikiEntity)entity).sections.getLast().subTitle = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_SECTION_CONTENT_TOKEN)) {
				((YDWikiEntity)entity).sections.getLast().content = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_SECTION_TOKEN)) {
				readingState = READ_WIKI;
			}
			break;
		case READ_WIKI_ITEM:
			// Here "title" fills the item key rather than the entity title. For example,
			// <item><title>X</title></item> sets items.getLast().key to "X".
			if (localName.equals(WIKI_ITEM_KEY_TOKEN)) {
				((YDWikiListEntity)entity).items.getLast().key = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_ITEM_SUMMARY_TOKEN)) {
				((YDWikiListEntity)entity).items.getLast().summary = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_ITEM_IMAGE_TOKEN)) {
				((YDWikiListEntity)entity).items.getLast().image = trimBuffer(buffer);
			}
			else if (localName.equals(WIKI_ITEM_TOKEN)) {
				readingState = READ_WIKI;
			} 
			break;
		}
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void endDocument() throws SAXException {
		// If no wiki element opened, this returns an empty detail entity that carries only the
		// input and the typos.
		if (entity == null) {
			entity = new YDWikiEntity();
			((YDWikiEntity)entity).input =  this.input;
			for (int i = 0; i < this.typos.size(); ++i) {
				((YDWikiEntity)entity).typos.add(typos.get(i));
			}
			typos.clear();
		}
		super.endDocument();
	}
}
