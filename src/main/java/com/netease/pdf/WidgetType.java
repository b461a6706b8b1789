/*
 * Lists the widget kinds: none, text, list box and combo box.
 */
package com.netease.pdf;

public enum WidgetType {
	NONE,
	TEXT,
	LISTBOX,
	COMBOBOX,
}
