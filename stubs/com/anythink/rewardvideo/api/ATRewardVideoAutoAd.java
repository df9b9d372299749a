// Stands in for the AnyThink ad SDK (not served): auto-loaded rewarded video placements and their show.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATShowConfig;

import java.util.Map;

public class ATRewardVideoAutoAd {
    private static ATRewardVideoAutoLoadListener loadListener;

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        loadListener = listener;
        if (placementIds != null) for (String placementId : placementIds) addPlacementId(placementId);
    }

    public static void addPlacementId(String placementId) {
        ATSDK.setReady(placementId, true);
        if (loadListener != null) loadListener.onRewardVideoAutoLoaded(placementId);
    }

    public static void removePlacementId(String placementId) {
        ATSDK.setReady(placementId, false);
    }

    public static boolean isAdReady(String placementId) {
        return ATSDK.isReady(placementId);
    }

    public static void setLocalExtra(String placementId, Map<String, Object> localExtra) {
    }

    public static void show(Activity activity, String placementId, ATShowConfig showConfig,
                            ATRewardVideoAutoEventListener listener, ATAdRevenueListener revenueListener) {
        if (!ATSDK.isReady(placementId)) return;
        ATAdInfo adInfo = new ATAdInfo(placementId);
        listener.onRewardedVideoAdPlayStart(adInfo);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(adInfo);
        listener.onRewardedVideoAdPlayEnd(adInfo);
        listener.onReward(adInfo);
        listener.onRewardedVideoAdClosed(adInfo);
    }
}
