/*
 * Holds nested ad-SDK callback classes; the outer class is a plain holder, not an Activity. Both
 * listeners only log the ad info under the tag "BaseActivity", and the native renderer keeps
 * nothing from its context.
 */
package com.talvalix.freephotoeditor.ad.base;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATNativeAdCustomRender;

public class BaseActivity {
    private static final String TAG = "BaseActivity";

    public static class AdRevenueListenerImpl implements ATAdRevenueListener {
        @Override
        public void onAdRevenuePaid(ATAdInfo adInfo) {
            // adInfo.toString() puts the whole info on the line after the event name.
            Log.i(TAG, "onAdRevenuePaid:\n" + adInfo.toString());
        }
    }

    public static class ATAdSourceStatusListenerImpl implements ATAdSourceStatusListener {
        @Override
        public void onAdSourceLoaded(ATAdInfo adInfo) {
            Log.i(TAG, "onAdSourceLoaded:\n" + adInfo.toString());
        }
    }

    public static class NativeAdCustomRender implements ATNativeAdCustomRender {
        public NativeAdCustomRender(Context context) {
        }
    }
}
