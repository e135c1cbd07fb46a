package net.lanlemex.viewer;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stand-in for the native Expat parser behind android.util.Xml.parse(InputStream, ...); the
 * native library can't be loaded under Robolectric here, so the JDK's SAX parser does the work.
 * Registered for all tests in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            InputSource source = new InputSource(in);
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
