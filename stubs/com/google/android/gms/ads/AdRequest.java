/*
 * Stand-in for an ad request, which cannot run here: Builder().a() builds one.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
