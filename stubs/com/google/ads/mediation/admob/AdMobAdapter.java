// Stand-in for the AdMob mediation adapter class, which callers only name as the key of their network
// extras (AdRequest.Builder.addNetworkExtrasBundle).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
