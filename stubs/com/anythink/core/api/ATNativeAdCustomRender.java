// Stands in for the AnyThink ad SDK (not served): custom render of native-backed interstitials (the stand-in has none to render).
package com.anythink.core.api;

public interface ATNativeAdCustomRender {
}
