// Stands in for the AnyThink ad SDK (not served): a native placement: load, status and getting the ad.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATShowConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ATNative {
    private final String placementId;
    private ATNativeNetworkListener listener;
    private ATAdSourceStatusListener sourceStatusListener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        sourceStatusListener = listener;
    }

    public void setAdMultipleLoadedListener(Object listener) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        ATSDK.setReady(placementId, true);
        if (sourceStatusListener != null) sourceStatusListener.onAdSourceLoaded(new ATAdInfo(placementId));
        if (listener != null) listener.onNativeAdLoaded();
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ATSDK.isReady(placementId));
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> caches = new ArrayList<>();
        if (ATSDK.isReady(placementId)) caches.add(new ATAdInfo(placementId));
        return caches;
    }

    public NativeAd getNativeAd(ATShowConfig showConfig) {
        return ATSDK.isReady(placementId) ? new NativeAd(placementId) : null;
    }
}
