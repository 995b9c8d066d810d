package com.telbetia.android;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SAX parser factory that SAXParserFactory.newInstance() gives the app on the tests' host, as
 * Android's does: its parsers process namespaces unless told otherwise, so a handler is given each
 * element's local name (the JVM's own factory gives an empty one). Named in
 * META-INF/services/javax.xml.parsers.SAXParserFactory; the parsing is the JVM's.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

    private final Map<String, Boolean> features = new LinkedHashMap<String, Boolean>();

    public AndroidSaxParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();
        jvm.setNamespaceAware(isNamespaceAware());
        jvm.setValidating(isValidating());
        for (Map.Entry<String, Boolean> e : features.entrySet()) {
            jvm.setFeature(e.getKey(), e.getValue());
        }
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        features.put(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        Boolean value = features.get(name);
        return value != null && value;
    }
}
