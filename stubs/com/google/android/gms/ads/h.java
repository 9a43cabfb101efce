/*
 * Stand-in for the ads SDK's start-up, which cannot run here: a(context, appId) only notes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h {
    public static void a(Context context, String appId) {
        Log.d("Ads", "initialised for " + appId);
    }
}
