/*
 * Stand-in for a full-screen ad, which cannot be served here. loadAd loads it a moment later on
 * the main thread and then calls the listener's onAdLoaded(); isLoaded() tells whether one is
 * loaded; show() shows it, which uses it up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads after 500 ms, ignoring request and unit id; the SDK can fail.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }, 500);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Displays nothing here, only clears loaded.
     */
    public void show() {
        loaded = false;
    }
}
