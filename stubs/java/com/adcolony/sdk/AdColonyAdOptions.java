/* Stand-in for the AdColony SDK (not served by a registry): the members the ad adapters call. */
package com.adcolony.sdk;

public class AdColonyAdOptions {
    boolean confirmationDialog;
    boolean resultsDialog;
    AdColonyUserMetadata metadata;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        resultsDialog = enable;
        return this;
    }

    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata userMetadata) {
        metadata = userMetadata;
        return this;
    }
}
