// Stands in for the AnyThink ad SDK (not served): an interstitial placement loaded by hand.
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATNativeAdCustomRender;
import com.anythink.core.api.ATPlacementAd;
import com.anythink.core.api.ATSDK;
import com.anythink.dlopt.api.ATAppDownloadListener;

public class ATInterstitial extends ATPlacementAd {
    private ATInterstitialExListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATInterstitialExListener listener) {
        this.listener = listener;
    }

    public void setAdRevenueListener(ATAdRevenueListener listener) {
    }

    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void setNativeAdCustomRender(ATNativeAdCustomRender render) {
    }

    /**
     * Ready at once and reported on this thread, while the real SDK loads over the network first.
     */
    public void load() {
        markLoaded();
        if (listener != null) listener.onInterstitialAdLoaded();
    }

    public boolean isAdReady() {
        return ATSDK.isReady(placementId);
    }
}
