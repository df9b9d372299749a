// Stands in for the AnyThink ad SDK (not served): told when a shown ad is paid for.
package com.anythink.core.api;

public interface ATAdRevenueListener {
    void onAdRevenuePaid(ATAdInfo adInfo);
}
