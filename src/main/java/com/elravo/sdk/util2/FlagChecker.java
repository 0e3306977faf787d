/*
 * Reports whether the bit with value 64 is set in the flags of the context's listener.
 */
package com.elravo.sdk.util2;

import com.elravo.sdk.business.context.BusinessContext;

public final class FlagChecker {

    public static boolean hasFlag(BusinessContext context) {
        return (context.getListener().getFlags() & 64) != 0;
    }
}
