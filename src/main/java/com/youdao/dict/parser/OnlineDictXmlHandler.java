/*
 * Parses an XML list of downloadable dictionaries with SAX. Each item element becomes a
 * YDOnlineDictEntity, and the basic element supplies the download base url. A small state machine
 * drives it: startElement only switches state while in READ_NONE, entering READ_ITEM (with a fresh
 * entity) or READ_BASIC. endElement reads the trimmed inherited buffer for each recognised child,
 * and the closing item or basic tag returns the parser to READ_NONE. Finished entities go into the
 * public items list, and the url goes into both strDownUrl and the application-wide
 * offlineDictDownloadBasePath.
 */
package com.youdao.dict.parser;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.BaseXmlHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OnlineDictXmlHandler extends BaseXmlHandler {
	private static final String BASIC_TOKEN = "basic";
	private static final String ITEM_TOKEN = "item";
	private static final String ID_TOKEN = "id";
	private static final String NAME_TOKEN = "name";
	private static final String TYPE_TOKEN = "type";
	private static final String FILE_TOKEN = "file";
	private static final String MD5_TOKEN = "md5";
	private static final String NUM_TOKEN = "num";
	private static final String SIZE_TOKEN = "size";
	private static final String URL_TOKEN = "downUrl";

	/**
	 * These are the parser states; nested item or basic tags met while in READ_ITEM or READ_BASIC
	 * do not change state, because startElement only acts in READ_NONE.
	 */
	private static final int READ_NONE = 0;
	private static final int READ_ITEM = 1;
	private static final int READ_BASIC = 2;

	// The default download url base, will be replaced by the one in configure
	// file
	public String strDownUrl = "";

	public static class YDOnlineDictEntity {

		public static final int DOWN_STATUS_NONE = 0;
		public static final int DOWN_STATUS_PARTIAL = 1;
		public static final int DOWN_STATUS_FINISH = 2;

		public int id; // 词典ID号
		public String name; // 词典名字
		public int type; // 词典类型
		public String file; // 词典文件名
		public long num; // 词典单词量
		public long size; // 词典大小
		public String md5; // 词典的md5
		public int down_status; // 下载状态 0：未下载,1：部分下载,2：下载完成
		public int down_position; // 当前下载位置

		public boolean isStart;

		public String toString() {
			String log = "id = " + id + " name = " + name + "type = " + type
					+ " file = " + file + " num = " + num + " size = " + size
					+ " md5 = " + md5 + " down_status = " + down_status
					+ " down_position = " + down_position;
			return log;
		}
	}

	private int state;
	private YDOnlineDictEntity item;

	/**
	 * Entities are added in document order; startDocument does not clear the list, so parsing a
	 * second document with the same handler appends to the first list.
	 */
	public ArrayList<YDOnlineDictEntity> items;

	public OnlineDictXmlHandler() {
		items = new ArrayList<OnlineDictXmlHandler.YDOnlineDictEntity>();
		item = null;
	}

	public void startDocument() throws SAXException {
		state = READ_NONE;
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (state) {
		case READ_NONE:
			if (ITEM_TOKEN.equals(localName)) {
				state = READ_ITEM;
				item = new YDOnlineDictEntity();
				item.isStart = false;
			} else if (BASIC_TOKEN.equals(localName)) {
				state = READ_BASIC;
			}
			break;
		default:
			break;
		}

		super.startElement(uri, localName, qName, attributes);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		switch (state) {
		case READ_ITEM:
			if (ID_TOKEN.equals(localName)) {
				// Numeric children go through parseInt or parseLong, so empty or non-numeric text
				// throws NumberFormatException out of the parse, for example a num of "12,000".
				String id = trimBuffer(buffer);
				item.id = Integer.parseInt(id);
			} else if (NAME_TOKEN.equals(localName)) {
				item.name = trimBuffer(buffer);
			} else if (TYPE_TOKEN.equals(localName)) {
				String type = trimBuffer(buffer);
				item.type = Integer.parseInt(type);
			} else if (FILE_TOKEN.equals(localName)) {
				item.file = trimBuffer(buffer);
			} else if (MD5_TOKEN.equals(localName)) {
				item.md5 = trimBuffer(buffer);
			} else if (NUM_TOKEN.equals(localName)) {
				String num = trimBuffer(buffer);
				item.num = Long.parseLong(num);
			} else if (SIZE_TOKEN.equals(localName)) {
				String size = trimBuffer(buffer);
				item.size = Long.parseLong(size);
			} else if (ITEM_TOKEN.equals(localName)) {
				// Only a closing item tag stores the entity; down_status and down_position keep
				// their default 0, which is DOWN_STATUS_NONE, and isStart stays false.
				items.add(item);
				state = READ_NONE;
				item = null;
			}
			break;
			
		case READ_BASIC:
			// A downUrl element outside basic is ignored; inside it, the application field
			// receives its own String copy of the url.
			if (URL_TOKEN.equals(localName)) {
				strDownUrl = trimBuffer(buffer);
				DictApplication.getInstance().offlineDictDownloadBasePath = null;
				DictApplication.getInstance().offlineDictDownloadBasePath = new String(strDownUrl);
			}
			else if (BASIC_TOKEN.equals(localName)) {
				state = READ_NONE;
			}
			break;
		case READ_NONE:
		default:
			break;
		}

		super.endElement(uri, localName, qName);
	}
}
