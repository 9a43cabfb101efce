/*
 * Stand-in for the ads SDK's start-up, which cannot run here: initialize(context, appId) only notes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs here; the SDK starts itself.
     */
    public static void initialize(Context context, String appId) {
        Log.d("Ads", "initialised for " + appId);
    }
}
