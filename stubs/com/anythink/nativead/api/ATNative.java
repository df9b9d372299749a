// Stands in for the AnyThink ad SDK (not served): a native placement: load, status and getting the ad.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATPlacementAd;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATShowConfig;

import java.util.ArrayList;
import java.util.List;

public class ATNative extends ATPlacementAd {
    private ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        super(placementId);
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeAdRequest() {
        markLoaded();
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
