// Stands in for the AnyThink ad SDK (not served): SDK init and the per-placement readiness shared by all ad classes.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ATSDK {
    private static final Set<String> readyPlacements = new HashSet<>();

    public static void init(Context context) {
        Log.i("ATSDK", "ad SDK stand-in initialised for " + context.getPackageName());
    }

    public static void setReady(String placementId, boolean ready) {
        if (ready) readyPlacements.add(placementId);
        else readyPlacements.remove(placementId);
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }
}
