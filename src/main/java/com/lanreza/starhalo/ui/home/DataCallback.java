package com.lanreza.starhalo.ui.home;

/**
 * Gives the statistics of a list page the page's keys (referer, page, source). Pages answer the
 * forms they know; the others are empty.
 */
public interface DataCallback {
    default String getStatsReferer() {
        return "";
    }

    default String getStatsPage() {
        return "";
    }

    default String getStatsSource() {
        return "";
    }

    default String getTopTabName() {
        return "";
    }

    default String getBottomTabName() {
        return "";
    }

    default String getReferer2() {
        return "";
    }

    default String getFirstReportParam() {
        return "";
    }

    default String getSecondReportParam() {
        return "";
    }

    default String getReportReferer() {
        return "";
    }
}
