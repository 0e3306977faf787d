/*
 * Returns the trimmed text of the first direct VASTAdTagURI child of the base class's node, or
 * null when that child is absent.
 */
package com.elravo.adn.ucads.vast;

import org.w3c.dom.Node;

public final class VastAdTagUri extends VastInLine {

    public VastAdTagUri(Node node) {
        super(node);
    }

    public final String getAdTagUri() {
        return XmlUtils.getNodeText(XmlUtils.getChild(node, "VASTAdTagURI"));
    }
}
