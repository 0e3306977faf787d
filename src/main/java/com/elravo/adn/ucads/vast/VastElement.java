/*
 * Holds the DOM node of one Ad; VastParser reads InLine or Wrapper from it.
 */
package com.elravo.adn.ucads.vast;

import org.w3c.dom.Node;

public final class VastElement {

    final Node node;

    public VastElement(Node node) {
        this.node = node;
    }
}
