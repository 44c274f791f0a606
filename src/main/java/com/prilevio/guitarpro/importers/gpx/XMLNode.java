/*
 * Mirrors a DOM document as a tree of XMLNode objects. parseString parses a string with the
 * standard DOM parser and wraps its root element, and the private constructor copies each
 * element's name and attributes and then recurses into its element children. Text and CDATA
 * children do not become nodes; they are stored as the node's content and cdata strings, and every
 * node keeps a link to its parent. toString renders the tree with one extra space of indent per
 * level.
 */
package com.prilevio.guitarpro.importers.gpx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLNode {
    /**
     * Attribute name to value, copied from the DOM attribute map; as a HashMap it does not keep
     * document order.
     */
    private final Map<String, String> attributes;
    /**
     * Element children only, in document order; text and CDATA children are folded into content
     * and cdata instead.
     */
    private final List<XMLNode> children;
    private final String name;
    private final XMLNode parent;
    /**
     * Text of the last #text child, which overwrites any earlier one, or the node's own text
     * content when it has no child nodes; otherwise null.
     */
    private String content = null;
    /**
     * Value of the last CDATA section child, or null when there is none.
     */
    private String cdata = null;

    private XMLNode(XMLNode parentNode, Node domNode) {
        attributes = new HashMap<String, String>();
        children = new ArrayList<XMLNode>();
        name = domNode.getNodeName();
        parent = parentNode;
        NamedNodeMap attr = domNode.getAttributes();

        if (attr != null) {
            int size = attr.getLength();

            for (int i = 0; i < size; i++) {
                Node n = attr.item(i);
                attributes.put(n.getNodeName(), n.getNodeValue());
            }
        }

        NodeList nodes = domNode.getChildNodes();

        if (nodes != null) {
            int size = nodes.getLength();

            if (size == 0) {
                content = domNode.getTextContent();
            }

            for (int i = 0; i < size; i++) {
                Node child = nodes.item(i);
                String childName = child.getNodeName();

                // Whitespace between child elements also arrives as #text, so content can hold
                // only indentation for an element that has children.
                if (childName.equals("#text")) {
                    content = child.getTextContent();
                } else if (childName.equals("#cdata-section")) {
                    cdata = child.getNodeValue();
                } else {
                    // Recursion depth follows the document's nesting, and each child records this
                    // node as its parent.
                    children.add(new XMLNode(this, child));
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<XMLNode> getChildren() {
        return children;
    }

    public XMLNode getParent() {
        return parent;
    }

    public String getContent() {
        return content;
    }

    public String getCdata() {
        return cdata;
    }

    private XMLNode(Node domNode) {
        this(null, domNode);
    }

    /**
     * Returns the wrapped root element, or null when the document has no child nodes or when any
     * parse or configuration error occurs; errors are printed rather than thrown.
     */
    public static XMLNode parseString(String data) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();

            // External entities are never resolved
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any external entity or DTD reference is read as empty input, so parsing
                    // never opens an external resource.
                    return new InputSource(new StringReader(""));
                }
            });

            Document doc = builder.parse(
                    new ByteArrayInputStream(data.getBytes()));

            NodeList list = doc.getChildNodes();

            if (list.getLength() < 1) {
                return null;
            }

            // The root element is taken directly, past any doctype, comment or processing
            // instruction that comes before it.
            return new XMLNode(doc.getDocumentElement());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a string of n spaces, or an empty string when n is zero or negative.
     */
    private static String spaces(int n) {
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < n; i++) {
            out.append(" ");
        }

        return out.toString();
    }

    /**
     * Writes name<key=value...> {, then the content and cdata lines and each child at indent + 1,
     * then a closing brace; attributes are written back to back with no separator. For example, a
     * node t with attribute a=1, content x and no children gives "t<a=1> {\n content = x\n}".
     */
    private String toString(int indent) {
        StringBuilder out = new StringBuilder(spaces(indent) + name + "<");

        for (String key : attributes.keySet()) {
            out.append(key);
            out.append("=");
            out.append(attributes.get(key));
        }

        out.append("> {\n");

        if (content != null) {
            out.append(spaces(indent + 1));
            out.append("content = ");
            out.append(content);
            out.append("\n");
        }

        if (cdata != null) {
            out.append(spaces(indent + 1));
            out.append("cdata = ");
            out.append(cdata);
            out.append("\n");
        }

        for (XMLNode n : children) {
            out.append(n.toString(indent + 1));
        }

        out.append(spaces(indent)).append("}");

        return out.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
