// Stands in for the AnyThink ad SDK (not served): the network's download-confirm details.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
