/* Stand-in for the Facebook Audience Network bidding library (not served by a registry): the members the ad adapters call. */
package com.facebook.bidding;

/** A bid answer; the stand-in reaches no bidding server, so every answer is "no bid" (HTTP 204). */
public final class FBAdBidResponse {
    private final String placementId;
    private final String errorMessage;

    FBAdBidResponse(String placementId, String errorMessage) {
        this.placementId = placementId;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return false;
    }

    public double getPrice() {
        return 0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getPayload() {
        return "";
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getHttpStatusCode() {
        return 204;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPlatformTransactionId() {
        return "";
    }

    public void notifyWin() {
    }

    public void notifyLoss() {
    }
}
