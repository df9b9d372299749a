// Stands in for the AnyThink ad SDK (not served): a loaded native ad, rendered by the app itself.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.dlopt.api.ATAppDownloadListener;

public class NativeAd {
    private final String placementId;
    private ATAdRevenueListener revenueListener;
    private ATNativeEventExListener eventListener;

    NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public NativeAdMaterial getAdMaterial() {
        return new NativeAdMaterial(placementId);
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void setAdRevenueListener(ATAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setNativeEventListener(ATNativeEventExListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void renderAdContainer(ATNativeView container, View selfRenderView) {
        if (selfRenderView.getParent() != null) ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
        container.addView(selfRenderView);
        selfRenderView.setVisibility(View.VISIBLE);
    }

    public void prepare(ATNativeView view, ATNativePrepareInfo prepareInfo) {
        ATAdInfo adInfo = new ATAdInfo(placementId);
        if (eventListener != null) eventListener.onAdImpressed(view, adInfo);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(adInfo);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destory() {
        revenueListener = null;
        eventListener = null;
    }
}
