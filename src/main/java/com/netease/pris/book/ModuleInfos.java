package com.netease.pris.book;

import com.netease.pris.book.manager.BookExtType;
import com.netease.pris.book.manager.ModuleInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.prisbook.ReadBookActivity;

import java.util.ArrayList;

/**
 * The reading modules: every book type that has a parser, local or subscribed, opens in
 * ReadBookActivity.
 */
public class ModuleInfos {
	public static final ArrayList<ModuleInfo> mModuleInfos = new ArrayList<ModuleInfo>();

	static {
		MimeType[] types = { MimeType.APP_EPUB, MimeType.APP_EPUB_EX, MimeType.APP_YDFZIP, MimeType.APP_UMD,
				MimeType.TEXT_PLAIN, MimeType.APP_DOC, MimeType.TEXT_HTML, MimeType.TEXT_HTM, MimeType.TEXT_XHTML,
				MimeType.APP_PRISBOOK };
		for (MimeType type : types) {
			mModuleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, type, MimeType.NULL,
					BookExtType.EXT_TYPE_LOCAL));
			mModuleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, type, MimeType.NULL,
					BookExtType.EXT_TYPE_SUBSCRIBE));
		}
	}
}
