// A stand-in for OMID's video position.
package com.iab.omid.library.alibabainc.adsession.video;

public enum Position {
    PREROLL, MIDROLL, POSTROLL, STANDALONE
}
