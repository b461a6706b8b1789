/*
 * Pairs a database cursor with a list of items so both can be passed around as one value.
 */
package com.youdao.dict.activity.wordbook;

import android.database.Cursor;

import java.util.ArrayList;

class WordListData {
	Cursor cursor;
	ArrayList<Object> items;
	public WordListData(Cursor _cursor, ArrayList<Object> _items) {
		cursor = _cursor;
		items = _items;
	}
}
