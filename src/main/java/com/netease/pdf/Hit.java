/*
 * Lists the three kinds of target a hit can report: nothing, a widget or an annotation.
 */
package com.netease.pdf;

enum Hit {
	Nothing,
	Widget,
	Annotation,
}
