package com.google.android.gms.ads;

/**
 * Stand-in for an ad listener, which cannot run here: a() is called when an ad has loaded.
 */
public abstract class AdListener {
    public void a() {
    }
}
