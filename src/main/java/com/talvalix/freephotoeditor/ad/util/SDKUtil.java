/*
 * Initializes the ad SDK once; the flag makes each later call return without calling ATSDK.init.
 */
package com.talvalix.freephotoeditor.ad.util;

import android.content.Context;

import com.anythink.core.api.ATSDK;

public class SDKUtil {
    private static boolean inited;

    public static void initSDK(Context context) {
        if (inited) return;
        inited = true;
        ATSDK.init(context);
    }
}
