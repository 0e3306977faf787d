/*
 * Holds a parsed VAST DOM document and a version number read from the raw text. parseVersion scans
 * the text for the version attribute. getAds wraps every element named Ad found anywhere in the
 * document, in document order, and returns an empty list when no document is set.
 */
package com.elravo.adn.ucads.vast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class VastDocument {

    /**
     * -1 means no version has been found or parsed.
     */
    float version = -1f;
    Document document;

    final void parseVersion(String data) {
        String versionKey = "version=";
        // The search starts at "<VAST", or at the start of the text when that tag is absent.
        int versionKeyIndex = data.indexOf(versionKey, Math.max(0, data.indexOf("<VAST")));
        if (versionKeyIndex == -1) {
            return;
        }
        int versionStart;
        int versionEnd = data.indexOf("\"", versionKeyIndex);
        if (versionEnd == -1) {
            versionEnd = data.indexOf("'", versionKeyIndex);
        }

        // Example: for <VAST version="3.0">, the first quote after version= opens the value and
        // the next one closes it, so version becomes 3.0; with no quotes, version stays unchanged.
        if (versionEnd != -1) {
            versionStart = versionEnd + 1;
            versionEnd = data.indexOf("\"", versionStart);
            if (versionEnd == -1) {
                versionEnd = data.indexOf("'", versionStart);
            }

            if (versionEnd != -1) {
                String versionStr = data.substring(versionStart, versionEnd).trim();

                try {
                    version = Float.parseFloat(versionStr);
                } catch (NumberFormatException e) {
                    // version keeps its previous value when it cannot be parsed
                }
            }
        }

    }

    public final List<VastElement> getAds() {
        List<VastElement> ads = new ArrayList<>();
        if (document == null) {
            return ads;
        }
        NodeList nl = document.getElementsByTagName("Ad");
        for (int i = 0; i < nl.getLength(); i++) {
            ads.add(new VastElement(nl.item(i)));
        }
        return ads;
    }
}
