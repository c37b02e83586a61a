// Stand-in for the Google Mobile Ads (AdMob) OnInitializationCompleteListener: hears that the SDK is ready.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
