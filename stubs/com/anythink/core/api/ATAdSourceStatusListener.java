// Stands in for the AnyThink ad SDK (not served): told when an ad source of a placement has loaded.
package com.anythink.core.api;

public interface ATAdSourceStatusListener {
    void onAdSourceLoaded(ATAdInfo adInfo);
}
