package com.talvalix.freephotoeditor;

import com.hfd.common.base.BaseApplication;

/**
 * The Application: holds the ad placement ids, the app's id at the maker's server and the ad switches.
 */
public class LCAppcation extends BaseApplication {
    private static LCAppcation instance;
    public static String interstitialAdId = "b_interstitial_photo";
    public static String rewardVideoAdId = "b_reward_video_photo";
    public static String naviteAdId = "b_native_photo";
    public static String weishiAppId = "talvalix_photo";
    /**
     * The maker's tools server; the system property "toolsServer" points it elsewhere.
     */
    public static String toolsServer = System.getProperty("toolsServer", "http://203.0.113.10:8098");

    public static LCAppcation getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * True when the ad position is switched on in the ad settings (R.array.ad_positions_on).
     */
    public boolean isShowAd(int position) {
        for (int on : getResources().getIntArray(R.array.ad_positions_on)) {
            if (on == position) {
                return true;
            }
        }
        return false;
    }
}
