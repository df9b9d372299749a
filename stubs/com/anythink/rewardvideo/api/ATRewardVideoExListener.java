// Stands in for the AnyThink ad SDK (not served): load and show events of a rewarded video instance.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

public interface ATRewardVideoExListener extends ATRewardVideoAutoEventListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);
}
