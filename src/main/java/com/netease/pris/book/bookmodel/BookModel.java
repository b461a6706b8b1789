package com.netease.pris.book.bookmodel;

import com.netease.pris.book.natives.Book;
import com.netease.pris.book.natives.NETextModel;
import com.netease.pris.book.text.model.NETextParagraph;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;

import java.io.IOException;
import java.io.InputStream;

/**
 * The text model of a Word (.doc) book: one text paragraph for each non-empty paragraph of the
 * document, in order. Word's field codes and cell marks are left out.
 */
public class BookModel {
	private final NETextModel myTextModel;

	private BookModel(NETextModel textModel) {
		myTextModel = textModel;
	}

	public static BookModel createModel(Book book) throws BookReadingException {
		InputStream in = null;
		try {
			in = book.File.getInputStream();
			HWPFDocument document = new HWPFDocument(in);
			Range range = document.getRange();
			NETextModel model = new NETextModel("");
			for (int i = 0; i < range.numParagraphs(); i++) {
				String text = Range.stripFields(range.getParagraph(i).text()).replaceAll("[\\r\\n\\u0007\\u000b\\u000c]", "").trim();
				if (text.length() > 0) {
					NETextParagraph paragraph = new NETextParagraph((byte) 0);
					char[] data = text.toCharArray();
					paragraph.addText(data, 0, data.length);
					model.addParagraph(paragraph);
				}
			}
			return new BookModel(model);
		} catch (IOException e) {
			throw new BookReadingException("cannot read " + book.File.getPath(), e);
		} catch (RuntimeException e) {
			throw new BookReadingException("not a Word document: " + book.File.getPath(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public NETextModel getTextModel() {
		return myTextModel;
	}
}
