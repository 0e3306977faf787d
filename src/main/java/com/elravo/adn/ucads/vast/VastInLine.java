/*
 * Reads one VAST InLine element on demand. Each getter walks the DOM node again through XmlUtils
 * and builds a new result, so nothing is cached and calls may come in any order. VastParser also
 * passes Wrapper elements through these getters as VastAdTagUri, so the same reads serve both
 * levels. List getters return an empty mutable list when the container element is missing, and
 * text getters return "" or a fallback number instead of null.
 */
package com.elravo.adn.ucads.vast;

import android.text.TextUtils;

import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Ad节点的子节点
 * VAST对象，包含 元数据 Creative数据信息
 */
public class VastInLine {

    /**
     * Protected so subclasses read from the same element.
     */
    protected final Node node;

    public VastInLine(Node node) {
        this.node = node;
    }

    /**
     * Each non-empty Error text becomes one ContentItem, in document order; blank entries are
     * dropped.
     */
    public final List<ContentItem> getErrors() {
        List list = new ArrayList<ContentItem>();
        List children = XmlUtils.getChildren(node, "Error");
        if (children == null) {
            return list;
        }
        Iterator it = children.iterator();
        while (it.hasNext()) {
            String nodeText = XmlUtils.getNodeText((Node) it.next());
            if (!TextUtils.isEmpty(nodeText)) {
                list.add(new ContentItem(nodeText));
            }
        }
        return list;
    }

    /**
     * Every Verification under AdVerifications is wrapped without filtering.
     */
    public final List<Verification> getVerifications() {
        List list = new ArrayList<Verification>();
        Node child = XmlUtils.getChild(node, "AdVerifications");
        if (child == null) {
            return list;
        }
        List children = XmlUtils.getChildren(child, "Verification");
        if (children == null) {
            return list;
        }
        Iterator it = children.iterator();
        while (it.hasNext()) {
            list.add(new Verification((Node) it.next()));
        }
        return list;
    }

    /**
     * Blank Impression texts are skipped, so two Impression elements, one of them empty, yield one
     * item.
     */
    public final List<ContentItem> getImpressions() {
        List<Node> childrenFiltered = XmlUtils.getChildrenFiltered(node, "Impression", null, null);
        List<ContentItem> list = new ArrayList<ContentItem>();
        if (childrenFiltered == null) {
            return list;
        }
        Iterator it = childrenFiltered.iterator();
        while (it.hasNext()) {
            String nodeText = XmlUtils.getNodeText((Node) it.next());
            if (!TextUtils.isEmpty(nodeText)) {
                list.add(new ContentItem(nodeText));
            }
        }
        return list;
    }

    /**
     * Texts of the Viewable children under ViewableImpression; the method below reads the
     * NotViewable siblings the same way.
     */
    public final List<ContentItem> getViewableImpressions() {
        Node child = XmlUtils.getChild(node, "ViewableImpression");
        List<ContentItem> arrayList = new ArrayList<ContentItem>();
        if (child == null) {
            return arrayList;
        }
        List children = XmlUtils.getChildren(child, "Viewable");
        if (children == null) {
            return arrayList;
        }
        Iterator it = children.iterator();
        while (it.hasNext()) {
            String nodeText = XmlUtils.getNodeText((Node) it.next());
            if (!TextUtils.isEmpty(nodeText)) {
                arrayList.add(new ContentItem(nodeText));
            }
        }
        return arrayList;
    }

    public final List<ContentItem> getNotViewableImpressions() {
        Node child = XmlUtils.getChild(node, "ViewableImpression");
        List<ContentItem> arrayList = new ArrayList<ContentItem>();
        if (child == null) {
            return arrayList;
        }
        List children = XmlUtils.getChildren(child, "NotViewable");
        if (children == null) {
            return arrayList;
        }
        Iterator it = children.iterator();
        while (it.hasNext()) {
            String nodeText = XmlUtils.getNodeText((Node) it.next());
            if (!TextUtils.isEmpty(nodeText)) {
                arrayList.add(new ContentItem(nodeText));
            }
        }
        return arrayList;
    }

    /**
     * Only Creative elements with a Linear child count, and each VastCreative wraps that Linear
     * node rather than the Creative; a Creative without Linear yields nothing.
     */
    public final List<VastCreative> getCreatives() {
        List<VastCreative> list = new ArrayList<VastCreative>();
        Node creativesNode = XmlUtils.getChild(node, "Creatives");
        if (creativesNode == null) {
            return list;
        }
        List<Node> children = XmlUtils.getChildren(creativesNode, "Creative");
        if (children == null) {
            return list;
        }
        Iterator<Node> it = children.iterator();
        while (it.hasNext()) {
            Node linearNode = XmlUtils.getChild(it.next(), "Linear");
            if (linearNode != null) {
                list.add(new VastCreative(linearNode));
            }
        }
        return list;
    }

    /**
     * Gives 0 when Expires is missing, empty or not an integer; VastParser multiplies the value by
     * 1000, so "3600" becomes 3600000 ms.
     */
    public final int getExpires() {
        String childText = XmlUtils.getChildText(node, "Expires");
        if (StringUtil2.isEmpty(childText)) {
            return 0;
        }
        try {
            return Integer.parseInt(childText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A missing AdTitle gives ""; getDescription and getAdSystem follow the same rule.
     */
    public final String getAdTitle() {
        String childText = XmlUtils.getChildText(node, "AdTitle");
        if (childText == null) {
            return "";
        }
        return childText;
    }

    public final String getDescription() {
        String childText = XmlUtils.getChildText(node, "Description");
        if (childText == null) {
            return "";
        }
        return childText;
    }

    public final String getAdSystem() {
        String childText = XmlUtils.getChildText(node, "AdSystem");
        if (childText == null) {
            return "";
        }
        return childText;
    }

    /**
     * Gives -1 when there are no Extensions or no Extension has Mute text; VastParser treats -1 as
     * unset and then takes a wrapper's value.
     */
    public final int getMute() {
        Node child = XmlUtils.getChild(node, "Extensions");
        if (child == null) {
            return -1;
        }
        List<Node> childrenFiltered = XmlUtils.getChildrenFiltered(child, "Extension", null, null);
        if (childrenFiltered == null || childrenFiltered.isEmpty()) {
            return -1;
        }
        Iterator it = childrenFiltered.iterator();
        // The first Extension with non-empty Mute decides, even when its text does not parse and
        // the -1 fallback comes back; later Extensions are not read.
        while (it.hasNext()) {
            String childText = XmlUtils.getChildText((Node) it.next(), "Mute");
            if (StringUtil2.isNotEmpty(childText)) {
                return StringUtil2.parseIntOrDefault(childText, -1);
            }
        }
        return -1;
    }
}
