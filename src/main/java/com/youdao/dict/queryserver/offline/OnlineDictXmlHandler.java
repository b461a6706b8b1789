/*
 * Parses an XML listing of downloadable dictionaries with SAX. Each item element becomes a
 * YDOnlineDictEntity appended to items, and the downUrl text inside basic goes into strDownUrl. A
 * state machine in state decides how element ends are read. startElement only moves the state away
 * from READ_NONE. endElement reads child values only while an item or basic block is open, and
 * returns to READ_NONE when that block closes. startDocument resets the state, but items and
 * strDownUrl keep whatever earlier parses with the same handler added.
 */
package com.youdao.dict.queryserver.offline;

import com.youdao.dict.common.utils.BaseXmlHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OnlineDictXmlHandler extends BaseXmlHandler {
	public String strDownUrl = "";
	public ArrayList<YDOnlineDictEntity> items = new ArrayList<OnlineDictXmlHandler.YDOnlineDictEntity>();
	
	private static final String ITEM_TOKEN = "item";
	private static final String BASIC_TOKEN = "basic";
	private static final String ID_TOKEN = "id";
	private static final String NAME_TOKEN = "name";
	private static final String TYPE_TOKEN = "type";
	private static final String FILE_TOKEN = "file";
	private static final String NUM_TOKEN = "num";
	private static final String SIZE_TOKEN = "size";
	private static final String MD5_TOKEN = "md5";
	private static final String URL_TOKEN = "downUrl";

	private static final int READ_NONE = 0;
	private static final int READ_ITEM = 1;
	private static final int READ_BASIC = 2;


	/**
	 * READ_NONE between blocks, READ_ITEM inside item, READ_BASIC inside basic. Only one block is
	 * open at a time, since a block is entered only from READ_NONE.
	 */
	private int state;

	@Override
	public void startDocument() throws SAXException {
		state = READ_NONE;
		super.startDocument();
	}

	/**
	 * Entry being filled while state is READ_ITEM; null otherwise.
	 */
	private YDOnlineDictEntity item = null;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Blocks do not nest: an item or basic start seen while another block is open leaves the
		// state unchanged, so its children are read into the block already open.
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

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		switch (state) {
		case READ_ITEM:
			if (ID_TOKEN.equals(localName)) {
				// Numeric fields go through parseInt or parseLong, so a blank or non-numeric id,
				// type, num or size throws NumberFormatException out of the parse. num and size
				// are long, so values above 2147483647 still fit.
				String strTemp = trimBuffer(buffer);
				item.id = Integer.parseInt(strTemp);
			} else if (NAME_TOKEN.equals(localName)) {
				item.name = trimBuffer(buffer);
			} else if (TYPE_TOKEN.equals(localName)) {
				String strTemp = trimBuffer(buffer);
				item.type = Integer.parseInt(strTemp);
			} else if (FILE_TOKEN.equals(localName)) {
				item.file = trimBuffer(buffer);
			} else if (MD5_TOKEN.equals(localName)) {
				item.md5 = trimBuffer(buffer);
			} else if (NUM_TOKEN.equals(localName)) {
				String strTemp = trimBuffer(buffer);
				item.num = Long.parseLong(strTemp);
			} else if (SIZE_TOKEN.equals(localName)) {
				String strTemp = trimBuffer(buffer);
				item.size = Long.parseLong(strTemp);
			} else if (ITEM_TOKEN.equals(localName)) {
				// An entry is added only when its closing item tag arrives, so an item left open
				// at document end is not added.
				items.add(item);
				state = READ_NONE;
				item = null;
			}
			break;
		case READ_BASIC:
			 if (URL_TOKEN.equals(localName)) {
				 strDownUrl = trimBuffer(buffer);
			 } else if (BASIC_TOKEN.equals(localName)) {
		 		state = READ_NONE;
			 }
			break;
		default:
			break;
		}
		
		super.endElement(uri, localName, qName);
	}

	public static class YDOnlineDictEntity {
		//非正在下载
		public static final int DOWN_STATUS_NONE = 0;
		//有部分文件
		public static final int DOWN_STATUS_PARTIAL = 1;
		//文件下载完
		public static final int DOWN_STATUS_FINISH = 2;

		public int id;
		public String name;
		public int type;
		public String file;
		public long num;
		public long size;
		public String md5;

		/**
		 * The parser never sets down_status or down_position, so parsed entries keep 0, which
		 * equals DOWN_STATUS_NONE.
		 */
		public boolean isStart;
		//下载状态
		public int down_status;
		//从哪里开始下
		public int down_position;
		
		@Override
		public String toString() {
			String str = "id = " + this.id + " name = " + this.name + "type = " + this.type + " file = " + this.file
					+ " num = " + this.num + " size = " + this.size + " md5 = " + this.md5 
					+ " down_status = " + this.down_status + " down_position = " + this.down_position;
			
			return str;
		}
	}
}
