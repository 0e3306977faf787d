/*
 * Looks up a resource id by type and name in the context's own package. It returns 0 for a null
 * context, and getIdentifier also returns 0 when no resource matches.
 */
package com.elravo.sdk.util2;

import android.content.Context;

public final class ResourceUtil {
    public static int getResourceId(Context context, String resourceType, String resourceName) {
        if (context != null) {
            return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        }
        return 0;
    }
}
