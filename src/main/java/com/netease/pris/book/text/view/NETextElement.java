/*
 * Holds four package-visible shared marker instances; the class has no fields or behaviour, so
 * each marker differs only by its reference.
 */
package com.netease.pris.book.text.view;

/*
 * Elements that form text paragraphs
 */
public class NETextElement {
	
	static final NETextElement HSpace = new NETextElement();
	static final NETextElement AfterParagraph = new NETextElement();
	static final NETextElement Indent = new NETextElement();
	static final NETextElement StyleClose = new NETextElement();
	
	
}
