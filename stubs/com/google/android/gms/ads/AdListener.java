/*
 * Stand-in for an ad listener, which cannot run here: onAdLoaded() is called when an ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
