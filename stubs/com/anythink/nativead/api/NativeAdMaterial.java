// Stands in for the AnyThink ad SDK (not served): the content of a plain self-render native ad.
package com.anythink.nativead.api;

public class NativeAdMaterial {
    private final String placementId;

    NativeAdMaterial(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Ad";
    }

    public String getDescriptionText() {
        return "Ad of placement " + placementId;
    }

    public String getCallToActionText() {
        return "Open";
    }

    public int getNativeAdInteractionType() {
        return 0;
    }
}
