// Stands in for the AnyThink ad SDK (not served): auto-loaded interstitial placements and their show.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATShowConfig;

public class ATInterstitialAutoAd {
    private static ATInterstitialAutoLoadListener loadListener;

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        loadListener = listener;
        if (placementIds != null) for (String placementId : placementIds) addPlacementId(placementId);
    }

    public static void addPlacementId(String placementId) {
        ATSDK.setReady(placementId, true);
        if (loadListener != null) loadListener.onInterstitialAutoLoaded(placementId);
    }

    public static void removePlacementId(String placementId) {
        ATSDK.setReady(placementId, false);
    }

    public static boolean isAdReady(String placementId) {
        return ATSDK.isReady(placementId);
    }

    /**
     * Displays nothing: show, revenue and close callbacks fire at once, where the real SDK shows a
     * full-screen ad first.
     */
    public static void show(Activity activity, String placementId, ATShowConfig showConfig,
                            ATInterstitialAutoEventListener listener, ATAdRevenueListener revenueListener) {
        if (!ATSDK.isReady(placementId)) return;
        ATAdInfo adInfo = new ATAdInfo(placementId);
        listener.onInterstitialAdShow(adInfo);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(adInfo);
        listener.onInterstitialAdClose(adInfo);
    }
}
