/*
 * Mutable pair of a success flag and an AdError2, with no behaviour of its own.
 */
package com.elravo.sdk.business.ad;

import com.elravo.api.AdError2;

public final class AdResult {
    public boolean success;
    public AdError2 adnResult;
}
