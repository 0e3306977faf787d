package com.ixnobex.feature.contactshare.entity;

import java.util.List;

/**
 * Reply to the contact match: the uploaded contacts split into those with an account and the rest.
 */
public class FriendsEntity {

    private List<LocalContactEntity> registered;
    private List<LocalContactEntity> not_registered;

    public List<LocalContactEntity> getRegistered() {
        return registered;
    }

    public List<LocalContactEntity> getNot_registered() {
        return not_registered;
    }
}
