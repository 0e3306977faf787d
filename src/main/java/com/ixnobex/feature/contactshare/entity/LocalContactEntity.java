package com.ixnobex.feature.contactshare.entity;

import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * One phone number of a device contact: n the name, p the number. The contact match fills
 * userInfo for numbers that belong to a registered user.
 */
public class LocalContactEntity {

    private long id;
    private String n;
    private String p;
    private UserEntity userInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public UserEntity getUserInfo() {
        return userInfo;
    }
}
