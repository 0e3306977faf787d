/*
 * Wraps one MediaFile DOM node and reads its type and bitrate attributes through XmlUtils on each
 * call, with nothing cached.
 */
package com.elravo.adn.ucads.vast;

import org.w3c.dom.Node;

public final class MediaFile {

    final Node node;

    public MediaFile(Node node) {
        this.node = node;
    }

    public final String getType() {
        return XmlUtils.getAttribute(node, "type");
    }

    public final int getBitrate() {
        return XmlUtils.getIntAttribute(node, "bitrate");
    }
}
