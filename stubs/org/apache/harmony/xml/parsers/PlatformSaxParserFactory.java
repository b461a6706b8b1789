// Stand-in for the platform's SAX parser (Android's org.apache.harmony.xml.parsers.SAXParserFactoryImpl, whose
// Expat reader is native and absent on the JVM): the JVM's parser, namespace-aware so that it reports local
// names as the platform's does (the handlers match on them). Registered in
// src/main/resources/META-INF/services/javax.xml.parsers.SAXParserFactory, so SAXParserFactory.newInstance() gives it.
package org.apache.harmony.xml.parsers;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class PlatformSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public PlatformSaxParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
