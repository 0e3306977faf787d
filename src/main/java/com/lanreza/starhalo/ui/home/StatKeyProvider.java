/*
 * Every key defaults to the empty string, so an implementer overrides only the keys it knows and
 * callers get "" rather than null for the rest. The similar-looking keys (getReferer,
 * getPageReferer, getStatReferer, getSourceReferer, getReferer2 and so on) are not tied to one
 * another here, so each one must be overridden on its own.
 */
package com.lanreza.starhalo.ui.home;

/**
 * Gives list items and players the statistics keys of the page that shows them (referer, source,
 * tab...). Pages and adapters answer the keys they know; the others are empty.
 */
public interface StatKeyProvider {
    /**
     * Empty by default, so a caller cannot tell an unset key from one that really is empty.
     */
    default String getReferer() {
        return "";
    }

    default String getStatKey() {
        return "";
    }

    default String getSource() {
        return "";
    }

    default String getPageReferer() {
        return "";
    }

    default String getStatReferer() {
        return "";
    }

    default String getReferer2() {
        return "";
    }

    default String getPrePageReferer() {
        return "";
    }

    default String getSourceReferer() {
        return "";
    }

    default String getStatValue() {
        return "";
    }

    default String getTabId() {
        return "";
    }

    default String getSubTabId() {
        return "";
    }

    default String getSubSource() {
        return "";
    }

    default String getExtraSource() {
        return "";
    }

    default String getPageName() {
        return "";
    }

    default String getSourceId() {
        return "";
    }

    default String getSourceName() {
        return "";
    }

    default String getChannel() {
        return "";
    }

    default String getSubChannel() {
        return "";
    }

    default String getStatPrefix() {
        return "";
    }

    default String getStatSuffix() {
        return "";
    }

    default String getCategory() {
        return "";
    }

    default String getSubCategory() {
        return "";
    }

    default String getStatSubKey() {
        return "";
    }

    /**
     * Separate from getSource and getSourceKey; each key returns only its own override.
     */
    default String getStatSource() {
        return "";
    }

    default String getStatExtra() {
        return "";
    }

    default String getStatType() {
        return "";
    }

    default String getStatCategory() {
        return "";
    }

    default String getStatLabel() {
        return "";
    }

    default String getSourceKey() {
        return "";
    }

    default String getSourceValue() {
        return "";
    }

    /**
     * getTopTab/getBotTab and getTopTabName/getBotTabName are separate keys; overriding one pair
     * leaves the other pair empty.
     */
    default String getTopTab() {
        return "";
    }

    default String getBotTab() {
        return "";
    }

    default String getTopTabName() {
        return "";
    }

    default String getBotTabName() {
        return "";
    }

    default String getEventSource() {
        return "";
    }
}
