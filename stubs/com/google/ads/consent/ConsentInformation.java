// Stand-in for the Google consent SDK's ConsentInformation: the user's consent status is kept in the
// app's shared preferences, and the user counts as outside the EEA unless a test says otherwise
// (setInEeaForTest). There is no consent server: an update reports the stored status, and the ad
// providers are the ones this stand-in is set up with.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public final class ConsentInformation {
    private static final String PREFERENCES = "consent_stand_in";
    private static final String STATUS = "consentStatus";
    private static final String IN_EEA = "inEea";

    private static final List<AdProvider> AD_PROVIDERS = Collections.singletonList(
            new AdProvider("Google", "https://policies.google.com/technologies/partner-sites"));

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        setConsentStatus(consentStatus, "programmatic");
    }

    public void setConsentStatus(ConsentStatus consentStatus, String source) {
        preferences.edit().putString(STATUS, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean(IN_EEA, false);
    }

    /** Reports the stored status on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public List<AdProvider> getAdProviders() {
        return AD_PROVIDERS;
    }

    /** Test only: places the user inside (or outside) the EEA. */
    public void setInEeaForTest(boolean inEea) {
        preferences.edit().putBoolean(IN_EEA, inEea).apply();
    }
}
