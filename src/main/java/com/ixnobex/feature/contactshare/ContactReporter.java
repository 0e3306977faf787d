package com.ixnobex.feature.contactshare;

import com.ixnobex.feature.base.publish.EventLogger;

/**
 * Each method sends one named event. Every event except click_invite_sms also carries the referer.
 */
public class ContactReporter {

    public void reportContactGet(String referer, String status) {
        EventLogger.event("contact_get").put("referer", referer).put("item_status", status).report();
    }

    public void reportInviteFriend(String referer, String type) {
        EventLogger.event("invite_friend").put("referer", referer).put("item_type", type).report();
    }

    /**
     * num is sent as a string under save_num.
     */
    public void reportContactNum(String referer, String num) {
        EventLogger.event("contact_num").put("referer", referer).put("save_num", num).report();
    }

    public void reportContactGetConfirm(String referer) {
        EventLogger.event("contact_get_confirm").put("referer", referer).report();

    }

    public void reportClickInviteSms() {
        EventLogger.event("click_invite_sms").report();
    }
}
