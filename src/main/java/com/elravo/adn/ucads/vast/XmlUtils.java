/*
 * DOM helpers that search only the direct children of a node by exact node name, optionally
 * filtered by an attribute's value, and read trimmed text or attributes. Null nodes or tags
 * produce null, or 0 for integer attributes, instead of throwing.
 */
package com.elravo.adn.ucads.vast;

import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlUtils {
    /**
     * Treats both a missing child and an empty text as null.
     */
    public static String getChildText(Node parent, String tag) {
        Node child = getChild(parent, tag);
        if (child == null) {
            return null;
        }
        String value = getNodeText(child);
        if (StringUtil2.isEmpty(value)) {
            return null;
        }
        return value;
    }

    /**
     * Returns the first matching child in document order.
     */
    public static Node getChild(Node parent, String tag) {
        if (parent != null && tag != null) {
            List<Node> list = getChildrenFiltered(parent, tag, null, null);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
            return null;
        }

        return null;
    }

    public static List<Node> getChildren(Node parent, String tag) {
        return getChildrenFiltered(parent, tag, null, null);
    }

    /**
     * Returns null for a null parent or tag, otherwise a possibly empty list; nested descendants
     * are not searched.
     */
    public static List<Node> getChildrenFiltered(
            Node parent, String tag, String attribute, List<String> filterValues) {
        if (parent != null && tag != null) {
            List<Node> list = new ArrayList<>();
            NodeList childNodes = parent.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); ++i) {
                Node child = childNodes.item(i);
                if (child.getNodeName().equals(tag) && matchesAttribute(child, attribute, filterValues)) {
                    list.add(child);
                }
            }

            return list;
        }

        return null;
    }

    // Without an attribute name and accepted values every node matches.
    public static boolean matchesAttribute(Node node, String attribute, List<String> filterValues) {
        if (attribute == null || filterValues == null) {
            return true;
        } else {
            NamedNodeMap attrMap = node.getAttributes();
            if (attrMap != null) {
                Node attr = attrMap.getNamedItem(attribute);
                // Exact match via List.contains: the value "linear" matches the filter ["linear"]
                // but not ["Linear"].
                if (attr != null && filterValues.contains(attr.getNodeValue())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads only the first child's value: <A> x </A> gives "x", while an element as first child,
     * whose value is null, gives null.
     */
    public static String getNodeText(Node node) {
        return node != null && node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null ? node.getFirstChild().getNodeValue().trim() : null;
    }

    public static int getIntAttribute(Node node, String key) {
        if (node == null) {
            return 0;
        } else {
            try {
                // A missing attribute passes null to parseInt, which throws NumberFormatException
                // and yields 0, as does "1.5"; "12" yields 12.
                return Integer.parseInt(getAttribute(node, key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static String getAttribute(Node node, String key) {
        if (node != null && key != null) {
            Node attr = node.getAttributes().getNamedItem(key);
            return attr != null ? attr.getNodeValue() : null;
        } else {
            return null;
        }
    }
}
