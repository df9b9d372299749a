// Stands in for the AnyThink ad SDK (not served): a rewarded video placement loaded by hand.
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATPlacementAd;
import com.anythink.core.api.ATSDK;
import com.anythink.dlopt.api.ATAppDownloadListener;

public class ATRewardVideoAd extends ATPlacementAd {
    private ATRewardVideoExListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoExListener listener) {
        this.listener = listener;
    }

    public void setAdRevenueListener(ATAdRevenueListener listener) {
    }

    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void load() {
        markLoaded();
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    public boolean isAdReady() {
        return ATSDK.isReady(placementId);
    }
}
