// A stand-in for OMID's Owner: who reports the ad's events.
package com.iab.omid.library.alibabainc.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
