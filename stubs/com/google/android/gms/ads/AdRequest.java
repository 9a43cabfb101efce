/*
 * Stand-in for an ad request, which cannot run here: Builder().build() builds one.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
