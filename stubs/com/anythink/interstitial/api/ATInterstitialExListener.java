// Stands in for the AnyThink ad SDK (not served): load and show events of an interstitial instance.
package com.anythink.interstitial.api;

import com.anythink.core.api.AdError;

public interface ATInterstitialExListener extends ATInterstitialAutoEventListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);
}
