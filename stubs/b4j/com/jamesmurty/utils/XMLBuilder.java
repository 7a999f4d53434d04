// Stands in for the B4J runtime library's variant of XMLBuilder: a cursor over a DOM document,
// written out by the JDK's Transformer.
package com.jamesmurty.utils;

import java.io.StringWriter;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLBuilder {
    private Node node;

    public XMLBuilder() {
    }

    private XMLBuilder(Node node) {
        this.node = node;
    }

    /** A new document whose root element is the builder's position. */
    public static XMLBuilder create(String name) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(name);
        doc.appendChild(root);
        return new XMLBuilder(root);
    }

    public XMLBuilder element(String name) {
        return new XMLBuilder(node.appendChild(node.getOwnerDocument().createElement(name)));
    }

    public XMLBuilder attribute(String name, String value) {
        ((Element) node).setAttribute(name, value);
        return this;
    }

    public XMLBuilder text(String value) {
        node.appendChild(node.getOwnerDocument().createTextNode(value));
        return this;
    }

    /** The parent; the document itself above the root. */
    public XMLBuilder up() {
        return new XMLBuilder(node.getParentNode());
    }

    /** The whole document as text, with the Transformer's output properties given. */
    public String asString2(Map<?, ?> outputProperties) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        for (Map.Entry<?, ?> e : outputProperties.entrySet()) {
            t.setOutputProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        Node whole = node.getOwnerDocument() == null ? node : node.getOwnerDocument();
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(whole), new StreamResult(w));
        return w.toString();
    }
}
