/*
 * Picks a format parser from a fixed, statically built list by asking each one in turn whether it
 * accepts the given types and extension.
 */
package com.netease.pris.book.manager;

import com.netease.pris.book.model.MimeType;

import java.util.ArrayList;

public class ParserFactory {
	/**
	 * Holds one instance per format, and getParser returns those instances directly, so every
	 * caller asking for the same format shares one parser and its open book.
	 */
	private static ArrayList<IParser> sFormatParsers = new ArrayList<IParser>();

	static {

		sFormatParsers.add(new TxtParser());
		sFormatParsers.add(new EpubParser());
		sFormatParsers.add(new HtmlParser());
		sFormatParsers.add(new UmdParser());
		sFormatParsers.add(new XhtmlParser());
		sFormatParsers.add(new DocParser());
	}

	public static IParser getParser(MimeType oldType, MimeType desType,
			String id) {
		// Null arguments become MimeType.NULL or an empty string, so parsers never receive null.
		MimeType type = MimeType.NULL;
		MimeType subMimeType = MimeType.NULL;
		String extType = "";
		if(oldType != null){
			type = oldType;
		}
		if(desType != null){
			subMimeType = desType;
		}
		if(id != null){
			extType = id;
		}
		// The first parser that accepts wins, so list order decides overlaps; if none accepts, the
		// result is null.
		for (IParser format : sFormatParsers) {
			if (format.canAcceptType(type, subMimeType,extType)) {
				return format;
			}
		}
		return null;
	}
}
