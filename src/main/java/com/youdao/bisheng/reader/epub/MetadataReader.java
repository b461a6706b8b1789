package com.youdao.bisheng.reader.epub;

import com.youdao.bisheng.reader.book.Metadata;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the metadata element of an opf.
 */
public class MetadataReader extends DocumentBase {

    public static Metadata readMetadata(Element metadataElement) {
        Metadata metadata = new Metadata();
        NodeList titles = metadataElement.getElementsByTagNameNS(NAMESPACE_DUBLIN_CORE, "title");
        for (int i = 0; i < titles.getLength(); i++) {
            String title = titles.item(i).getTextContent();
            if (title != null && title.trim().length() > 0) {
                metadata.addTitle(title.trim());
            }
        }
        return metadata;
    }
}
