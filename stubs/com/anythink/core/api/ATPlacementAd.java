// Stands in for the AnyThink ad SDK (not served): what the placements loaded by hand share.
package com.anythink.core.api;

import java.util.Map;

public class ATPlacementAd {
    protected final String placementId;
    private ATAdSourceStatusListener sourceStatusListener;

    protected ATPlacementAd(String placementId) {
        this.placementId = placementId;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        sourceStatusListener = listener;
    }

    public void setAdMultipleLoadedListener(Object listener) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /** Makes the placement ready and tells the ad source listener. */
    protected void markLoaded() {
        ATSDK.setReady(placementId, true);
        if (sourceStatusListener != null) sourceStatusListener.onAdSourceLoaded(new ATAdInfo(placementId));
    }
}
