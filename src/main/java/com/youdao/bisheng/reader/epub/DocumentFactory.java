/*
 * Builds one namespace-aware, non-validating XML DocumentBuilder when the class loads, with
 * external entities switched off where the parser allows it. That builder then parses files into
 * DOM Documents.
 */
package com.youdao.bisheng.reader.epub;

import com.youdao.common.log.YLog;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentFactory {
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private static DocumentBuilder builder = null;

    static {
        //Turn on namespace awareness for builder
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        // keep parsed books from pulling in external entities; ignored where unsupported
        try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			YLog.e("DocumentFactory", "", e);
		}
        try {
			// Every caller shares this single builder; if creating it fails, the field stays null
			// and getDocument then fails on the null.
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			YLog.e("DocumentFactory", "", e);
		}
    }
    
    public static DocumentBuilder getDocumentBuilder() {
    	return builder;
    }
    
    private static class EntityResolverImpl implements EntityResolver {
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {
			return null;
		}
    }
    
    /**
     * Parses the file at the given path; parse errors arrive as SAXException and read errors as
     * IOException.
     */
    public static Document getDocument(String path)
			throws SAXException, IOException {
		return getDocumentBuilder().parse(new File(path));
	}
}
