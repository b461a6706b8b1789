/*
 * Turns an image element into its own chapter paragraph. On start it reads the image name from the
 * configured namespace and attribute, and first flushes any text already in the reader's buffer as
 * a separate paragraph. It then adds a paragraph of type 10 carrying the decoded, prefixed and
 * normalized image path, and leaves the reader with no open paragraph. The end callback does
 * nothing.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.filesystem.NEArchiveEntryFile;
import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.model.TextParagraph;

class XHTMLTagImageAction extends XHTMLTagAction {
	private final String myNamespace;
	private final String myNameAttribute;

	XHTMLTagImageAction(String namespace, String nameAttribute) {
		myNamespace = namespace;
		myNameAttribute = nameAttribute;
	}

	@Override
	protected void doAtStart(XHTMLReader reader, NEStringMap xmlattributes, String tag) {
		String fileName = reader.getAttributeValue(xmlattributes, myNamespace, myNameAttribute);
		if (fileName != null) {
			
			fileName = MiscUtil.decodeHtmlReference(fileName);
			String filePath = reader.myPathPrefix + fileName;
			filePath = NEArchiveEntryFile.normalizeEntryName(filePath);
			
			// Text gathered before the image is emitted first so it stays ahead of the image in
			// the chapter; without this it would be merged with the text that follows.
			if (reader.myBuffer.length() > 0) {
				if (reader.myParagraph == null) {
					reader.myParagraph = new TextParagraph(null);
					reader.myParagraph.setType((byte)0);
				}
				reader.myParagraph.setContent(reader.myBuffer.toString().replaceAll("(\n|\t)", ""));
				
				if (reader.mHaveComments) {
					reader.mHaveComments = false;
					reader.myParagraph.addCommentIndexs(reader.mCommentIndexs, reader.mCommentContents);
					reader.mCommentIndexs.removeAllElements();
					reader.mCommentContents.removeAllElements();
				}
				
				reader.myChapter.addParagraph(reader.myParagraph);
				reader.myBuffer.setLength(0);
				reader.myParagraph = null;
			}
			// When the buffer was empty, a paragraph already opened by an enclosing tag is reused
			// and its type overwritten, instead of a new one being created.
			if (reader.myParagraph == null) {
				reader.myParagraph = new TextParagraph(null);
			}
			reader.myParagraph.setImageHref(filePath);
			reader.myParagraph.setType((byte)10);
			// 和IMAGE_PAGE一起出现，则说明是全图片页
			if(reader.myInsideDivPage){
				reader.myParagraph.setIsImagePage(true);
			}
			reader.myChapter.addParagraph(reader.myParagraph);
			reader.myParagraph = null;
		}
	}

	@Override
	protected void doAtEnd(XHTMLReader reader) {

	}
}
