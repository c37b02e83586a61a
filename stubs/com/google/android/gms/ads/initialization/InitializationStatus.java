// Stand-in for the Google Mobile Ads (AdMob) InitializationStatus: the stand-in has no ad networks to report on.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
