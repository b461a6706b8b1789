/*
 * Resolves an image reference against the reader's path prefix. It then either adds the image
 * inline to the current paragraph or appends it to the chapter as its own paragraph of type 10.
 * The namespace and attribute name given to the constructor choose which attribute holds the
 * reference, so one class serves img, image and object.
 */
package com.netease.pris.book.formats.xhtml;

import com.netease.pris.book.core.filesystem.NEArchiveEntryFile;
import com.netease.pris.book.core.xml.NEStringMap;
import com.netease.pris.book.formats.util.MiscUtil;
import com.netease.pris.book.model.PrisTextParagraph;

class PrisXHTMLTagImageAction extends PrisXHTMLTagAction {
	private final String myNamespace;
	private final String myNameAttribute;

	PrisXHTMLTagImageAction(String namespace, String nameAttribute) {
		myNamespace = namespace;
		myNameAttribute = nameAttribute;
	}
	
	private static final String CLASS_IMG_NORMAL="img-normal";
	
	@Override
	protected void doAtStart(PrisXHTMLReader reader, NEStringMap xmlattributes, String tag) {
		// Reads the attribute chosen in the constructor, so for the image tag the lookup is
		// namespace-qualified.
		String fileName = reader.getAttributeValue(xmlattributes, myNamespace, myNameAttribute);
		if (fileName != null) {
			// The reference is decoded, joined to the document's directory prefix, and normalised
			// into an archive entry name.
			fileName = MiscUtil.decodeHtmlReference(fileName);
			String filePath = reader.myPathPrefix + fileName;
			filePath = NEArchiveEntryFile.normalizeEntryName(filePath);	
					
			String styleValue = xmlattributes.getValue("style"); 
			String classValue = xmlattributes.getValue("class");
					
			// The image goes inline only when there is no style attribute, the image-page flag is
			// off, and the class list has no img-normal token. Any of these sends it to a separate
			// paragraph.
			if (styleValue == null 
					&& !reader.mIsSetImagePage 
					&& !matchClassValue(classValue, CLASS_IMG_NORMAL)){
				reader.myParagraph.addImage(filePath);
			}
			else {
				PrisTextParagraph mImageTextParagraph = new PrisTextParagraph(null);
				
				mImageTextParagraph.setImageHref(filePath);
				mImageTextParagraph.setType((byte) 10);
				// A missing alt attribute becomes an empty caption; otherwise the alt text is
				// trimmed.
				String imageExplain = xmlattributes.getValue("alt");
				if (imageExplain == null)
				{
					mImageTextParagraph.setImageExplain("");
				}
				else
				{
					mImageTextParagraph.setImageExplain(imageExplain.trim());	
				}
								
				if (reader.mIsSetImagePage) {
					mImageTextParagraph.setIsImagePage(true);
				}
				reader.myChapter.addParagraph(mImageTextParagraph);				
			}			
		}
	}

	@Override
	protected void doAtEnd(PrisXHTMLReader reader) {
	}
}
