package com.youdao.dict.queryserver.offline;

import android.net.Uri;
import android.provider.BaseColumns;

public final class OfflineDict {

	private OfflineDict() {
	}

	public static final String AUTHORITY = "com.youdao.provider.offlinedict";

	public static final class Dict implements BaseColumns {
		private Dict() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/dicts");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.youdao.dicts";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.youdao.dict";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "time DESC";

		public static final String DICT_ID = "id";

		/**
		 * The name of the dict
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String DICT_NAME = "name";

		/**
		 * the type of the dict
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String DICT_TYPE = "type";

		/**
		 * the file name of the dict
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String DICT_FILE = "file";

		/**
		 * the size of file
		 * <P>
		 * Type: long
		 * </P>
		 */
		public static final String DICT_SIZE = "size";

		public static final String DICT_NUM = "num";

		public static final String DICT_PATH = "path";

		public static final String DICT_MD5 = "md5";

		public static final String DICT_DOWNLOAD_STATUS = "down_status";

		public static final String DICT_DOWNLOAD_POSITION = "down_position";

		/**
		 * the time dict is added
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String DICT_INSTALLED_TIME = "time";

		/**
		 * 当前词典是否正在被使用
		 */
		public static final String DICT_IS_USED = "isused";

		/**
		 * These indexes must match the table's column order. ID_COLUMN is the BaseColumns _id that
		 * updateDateBaseRecord reads.
		 */
		public static final int ID_COLUMN = 0;
		public static final int DICT_ID_COLUMN = 1;
		public static final int DICT_NAME_COLUMN = 2;
		public static final int DICT_TYPE_COLUMN = 3;
		public static final int DICT_FILE_COLUMN = 4;
		public static final int DICT_SIZE_COLUMN = 5;
		public static final int DICT_NUM_COLUMN = 6;
		public static final int DICT_PATH_COLUMN = 7;
		public static final int DICT_MD5_CLOUMN = 8;
		public static final int DICT_DOWNLOAD_STATUS_COLUMN = 9;
		public static final int DICT_DOWNLOAD_POSITION_COLUMN = 10;
		public static final int DICT_USAGE_COLUMN = 11;

		/**
		 * The row is inserted as PARTIAL and set to FINISH on success. NONE is never stored: that
		 * status deletes the row instead.
		 */
		public static final int DICT_STATUS_NONE = 0;
		public static final int DICT_STATUS_PARTIAL = 1;
		public static final int DICT_STATUS_FINISH = 2;
		
		public static final int DICT_USAGE_USED = 1;
		public static final int DICT_USAGE_UNUSED = 0;
	}

}
