/*
 * Tells whether a network type code satisfies a target code: target 1 needs type 1, targets 2 to 4
 * need type 2, target 5 needs 3, target 6 needs 4, and type 100 satisfies any of them.
 */
package com.elravo.sdk.util;

/**
 * 判断网络类型是否与目标网络匹配
 *
 */
public final class NetworkTypes {

    public static boolean matchesNetwork(int networkType, int targetNetwork) {
        boolean match = false;

        switch (targetNetwork) {
            case 1:
                match = 1 == networkType
                        || 100 == networkType;
                break;
            case 2:
            case 3:
            case 4:
                match = 2 == networkType
                        || 100 == networkType;
                break;
            case 5:
                match = 3 == networkType
                        || 100 == networkType;
                break;
            case 6:
                match = 4 == networkType
                        || 100 == networkType;
                break;
            // Any other target, such as 0 or 7, never matches.
            default:
                break;
        }

        return match;
    }
}
