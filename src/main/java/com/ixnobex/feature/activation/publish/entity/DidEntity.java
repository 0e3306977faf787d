package com.ixnobex.feature.activation.publish.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The device id the server gives out (did and install responses), with its generation time, the
 * A/B slot and the install time.
 */
public class DidEntity {

    @SerializedName("did")
    private String did;

    @SerializedName("gen_time")
    private long genTime;

    @SerializedName("abslot")
    private String abslot;

    @SerializedName("insttime")
    private long installTime;

    public DidEntity() {
    }

    public DidEntity(String did, long genTime, String abslot, long installTime) {
        this.did = did;
        this.genTime = genTime;
        this.abslot = abslot;
        this.installTime = installTime;
    }

    public String getDid() {
        return did;
    }

    public long getGenTime() {
        return genTime;
    }

    public String getAbslot() {
        return abslot;
    }

    public long getInstallTime() {
        return installTime;
    }
}
