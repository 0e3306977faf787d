// A stand-in for OMID's AdSessionContext: the partner, the OM script and the verification resources of a native ad.
package com.iab.omid.library.alibabainc.adsession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {

    private final Partner partner;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> resources;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, String script, List<VerificationScriptResource> resources, String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = script;
        this.resources = Collections.unmodifiableList(new ArrayList<>(resources));
        this.customReferenceData = customReferenceData;
    }

    /**
     * The custom reference data has no length limit here, unlike OMID, which rejects more than 256
     * characters.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || resources == null) {
            throw new IllegalArgumentException("partner, script and resources are required");
        }
        return new AdSessionContext(partner, omidJsScriptContent, resources, customReferenceData);
    }
}
