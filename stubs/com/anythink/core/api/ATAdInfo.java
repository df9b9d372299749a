// Stands in for the AnyThink ad SDK (not served): information about an ad of a placement.
package com.anythink.core.api;

import java.util.Map;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public Map<String, Object> getExtInfoMap() {
        return null;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", network=stand-in}";
    }
}
