// Stands in for the AnyThink ad SDK (not served): the views of a self-rendered native ad.
package com.anythink.nativead.api;

import android.view.View;

public class ATNativePrepareInfo {
    private View ctaView;

    public View getCtaView() {
        return ctaView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }
}
