// Stand-in for the Google Mobile Ads (AdMob) banner AdView: an empty view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served here, so the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
