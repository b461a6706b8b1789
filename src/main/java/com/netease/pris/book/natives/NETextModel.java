package com.netease.pris.book.natives;

import com.netease.pris.book.text.model.NETextParagraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a book's text, and the language it is written in.
 */
public class NETextModel {
	private final List<NETextParagraph> myParagraphs = new ArrayList<NETextParagraph>();
	private final String myLanguage;

	public NETextModel(String language) {
		myLanguage = language;
	}

	public void addParagraph(NETextParagraph paragraph) {
		myParagraphs.add(paragraph);
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public NETextParagraph getParagraph(int index) {
		return myParagraphs.get(index);
	}

	public String getLanguage() {
		return myLanguage;
	}
}
