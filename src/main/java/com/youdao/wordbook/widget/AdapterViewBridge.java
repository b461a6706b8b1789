/*
 * Declares the package-private contract for reading and writing the selection position and row id,
 * the sync and data-changed flags, and the current and previous item counts, along with hooks to
 * check focus, handle data changes and remember sync state.
 */
package com.youdao.wordbook.widget;

interface AdapterViewBridge {

	void setNextSelectedPosition(int position);

	void setNextSelectedRowId(long rowId);

	void setSelectedPosition(int position);

	void setSelectedRowId(long rowId);

	long getSelectedRowId();

	int getSelectedPosition();

	void checkFocus();

	void setNeedSync(boolean needSync);

	void handleDataChanged();

	void rememberSyncState();

	boolean getNeedSync();

	void setDataChanged(boolean changed);

	boolean getDataChanged();

	void setItemCount(int count);

	int getOldItemCount();

	void setOldItemCount(int count);

}
