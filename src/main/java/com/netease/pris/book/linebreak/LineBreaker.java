package com.netease.pris.book.linebreak;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * Where a line may break in a run of text, after each character: MUSTBREAK (a newline),
 * ALLOWBREAK, or NOBREAK (inside a word), by the platform's line-break rules for the language.
 */
public final class LineBreaker {
	public static final byte MUSTBREAK = 0;
	public static final byte ALLOWBREAK = 1;
	public static final byte NOBREAK = 2;

	private final Locale myLocale;

	public LineBreaker(String lang) {
		myLocale = lang == null || lang.length() == 0 ? Locale.getDefault() : new Locale(lang);
	}

	public void setLineBreaks(char[] data, int offset, int length, byte[] breaks) {
		String text = new String(data, offset, length);
		for (int i = 0; i < length; i++) {
			breaks[i] = NOBREAK;
		}
		BreakIterator it = BreakIterator.getLineInstance(myLocale);
		it.setText(text);
		for (int end = it.next(); end != BreakIterator.DONE; end = it.next()) {
			if (end > 0 && end <= length) {
				breaks[end - 1] = ALLOWBREAK;
			}
		}
		for (int i = 0; i < length; i++) {
			if (data[offset + i] == '\n') {
				breaks[i] = MUSTBREAK;
			}
		}
	}
}
