/*
 * Holds one verification entry: vendor, script resource and parameters. The Node constructor fills
 * it from a DOM node, and onResult fills it from JSON, which VastAd.parse reaches through
 * parseList. toString renders the entry as JSON text for VastAd.toJson.
 */
package com.elravo.adn.ucads.vast;

import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import org.json.JSONObject;
import org.w3c.dom.Node;

public class Verification implements JsonCallback {
    public String vendor;
    public String javaScriptResource;
    public String verificationParameters;

    /**
     * Missing child elements leave the matching field null.
     */
    public Verification(Node node) {
        this();
        vendor = XmlUtils.getAttribute(node, "vendor");
        Node child = XmlUtils.getChild(node, "JavaScriptResource");
        if (child != null) {
            javaScriptResource = XmlUtils.getNodeText(child);
        }
        child = XmlUtils.getChild(node, "VerificationParameters");
        if (child != null) {
            verificationParameters = XmlUtils.getNodeText(child);
        }
    }

    public Verification() {
    }

    @Override
    public final void onResult(JSONObject json) {
        vendor = json.optString("vendor");
        javaScriptResource = json.optString("JavaScriptResource");
        // The parameters are read as a JSON object and stored as its serialized text, which
        // toString later inserts without quotes.
        json = json.optJSONObject("VerificationParameters");
        this.verificationParameters = json.toString();
    }

    /**
     * As a side effect, an empty vendor or empty parameters are replaced with ""; when the script
     * resource is empty, the entry renders as an empty string.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (StringUtil2.isEmpty(vendor)) {
            Logger.log("Verification", "vendor is empty!!!");
            vendor = "";
        }
        if (StringUtil2.isEmpty(javaScriptResource)) {
            Logger.log("Verification", "js url is empty!!!!");
            return sb.toString();
        }
        if (StringUtil2.isEmpty(verificationParameters)) {
            verificationParameters = "";
        }
        // vendor and script are escaped as string values, while the parameters are appended raw,
        // so they must already be JSON text.
        sb.append("{\"vendor\":\"")
                .append(ContentItem.escape(vendor))
                .append("\",\"")
                .append("JavaScriptResource")
                .append("\":\"")
                .append(ContentItem.escape(javaScriptResource))
                .append("\",\"")
                .append("VerificationParameters")
                .append("\":")
                .append(verificationParameters)
                .append("}");
        return sb.toString();
    }
}
