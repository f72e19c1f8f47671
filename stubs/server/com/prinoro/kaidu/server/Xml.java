/*
 * Stand-in for the vendor's web service (test host only): reading request bodies and writing
 * answers as XML.
 */
package com.prinoro.kaidu.server;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML helpers. Requests are read namespace-aware and matched by local name, so any prefix works.
 */
final class Xml {
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SERVICE_NS = "http://mobiltech.sk/";

    private Xml() {
    }

    /**
     * The document element of the body, or null when the body is not XML.
     */
    static Element parse(byte[] body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            return document.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /**
     * The element children of parent with the given local name, in document order.
     */
    static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        if (parent == null) {
            return found;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(node)))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The trimmed text of the first child with the given name, or null when there is none.
     */
    static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element != null ? element.getTextContent().trim() : null;
    }

    static List<String> texts(Element parent, String name) {
        List<String> values = new ArrayList<>();
        for (Element element : children(parent, name)) {
            values.add(element.getTextContent().trim());
        }
        return values;
    }

    /**
     * The first element child of the SOAP Body of an envelope, or null.
     */
    static Element soapBodyContent(Element envelope) {
        if (envelope == null || !"Envelope".equals(localName(envelope))) {
            return null;
        }
        Element body = child(envelope, "Body");
        return body != null ? child(body, null) : null;
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Appends name with the text as its content; nothing for a null or empty value (the app's
     * XML reader takes an empty element for a missing value).
     */
    static void element(StringBuilder out, String name, Object value) {
        if (value != null && !String.valueOf(value).isEmpty()) {
            out.append('<').append(name).append('>')
                    .append(escape(String.valueOf(value)))
                    .append("</").append(name).append(">\n");
        }
    }

    /**
     * Dates are UTC without a zone suffix, the form the app writes and reads.
     */
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String formatDate(Date date) {
        return dateFormat().format(date);
    }

    /**
     * Null for a missing or malformed date.
     */
    static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return dateFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
