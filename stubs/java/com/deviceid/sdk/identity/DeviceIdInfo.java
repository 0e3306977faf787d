// Stand-in for the device-id library's DeviceIdInfo: the two ids RequestParamBuilder reads.
package com.deviceid.sdk.identity;

public final class DeviceIdInfo {
    public final String utdid;
    public final String aliUtdid;

    public DeviceIdInfo(String utdid, String aliUtdid) {
        this.utdid = utdid;
        this.aliUtdid = aliUtdid;
    }
}
