package com.lanreza.starhalo.ui.home;

/**
 * The referer and two extra values that go with a list statistics event.
 */
public interface ReportInfoProvider {
    String getReferer();

    String getPrimaryExtra();

    String getSecondaryExtra();
}
