/*
 * Stand-in for a banner ad, which cannot be served here: a plain, empty view for a layout.
 * loadAd, resume, pause and destroy have nothing to do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing here, unlike the SDK's banner request.
     */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
