// Stands in for the AnyThink ad SDK (not served): the extended views of a self-rendered native ad.
package com.anythink.nativead.api;

public class ATNativePrepareExInfo extends ATNativePrepareInfo {
}
