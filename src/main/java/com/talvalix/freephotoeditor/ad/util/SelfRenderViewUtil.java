/*
 * Fills a self-rendered native ad layout with the material's title, description and call-to-action
 * text.
 */
package com.talvalix.freephotoeditor.ad.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAdMaterial;
import com.talvalix.freephotoeditor.R;

public class SelfRenderViewUtil {
    public static void bindSelfRenderView(Context context, NativeAdMaterial material, View selfRenderView, ATNativePrepareInfo prepareInfo) {
        ((TextView) selfRenderView.findViewById(R.id.native_ad_title)).setText(material.getTitle());
        ((TextView) selfRenderView.findViewById(R.id.native_ad_desc)).setText(material.getDescriptionText());
        TextView ctaView = selfRenderView.findViewById(R.id.native_ad_cta);
        ctaView.setText(material.getCallToActionText());
        // Only the call-to-action view is registered with prepareInfo; the title and description
        // views are set but not registered.
        prepareInfo.setCtaView(ctaView);
    }
}
