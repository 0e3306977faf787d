/*
 * Callbacks through which BaseAdAdapter forwards show, click, close and numbered events.
 */
package com.elravo.sdk.business.ad;

public interface AdInteractionListener {
    void onClick();

    void onClose();

    void onEvent(int what, Object extra);

    void onShow();
}
