/*
 * Receives the outcome of a consent-information update and decides whether to ask the user for ad
 * consent. When the request is known to come from outside the EEA it only logs and returns.
 * Otherwise an UNKNOWN status opens a consent dialog that cannot be dismissed, and its three
 * buttons and learn-more text are wired to the sibling listeners. A recorded status is only
 * logged. The dialog is kept in the fragment's mEuDialog so those listeners can close it, and the
 * ObjectRef must already hold a ConsentInformation when an update arrives.
 */
package app.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbetro.customtodoremindernotificationandalarm.R;
import com.solbetro.customtodoremindernotificationandalarm.ui.settings.SettingsFragment;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import kotlin.jvm.internal.Ref;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {
  @Override
  public void onConsentInfoUpdated(ConsentStatus consentStatus) {
    String TAG = "myTag";
    Log.d(TAG, "User's consent status successfully updated: " + consentStatus);
    // The Ref's element is cast to ConsentInformation, so a null element throws
    // NullPointerException and any other type throws ClassCastException.
    boolean isInEea = ((ConsentInformation) consentInfoRef.element).isRequestLocationInEeaOrUnknown();
    Log.d(TAG, "In eea bool: " + isInEea);
    // The library returns true both inside the EEA and when the location is unknown, so only a
    // known non-EEA location skips the dialog.
    if (!isInEea) {
      Log.d(TAG, "User is NOT from EU");
      return;
    }
    Log.d(TAG, "User is from EU");
    if (consentStatus == ConsentStatus.UNKNOWN) {
      // No choice recorded yet: ask the user in a dialog that cannot be dismissed
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      LayoutInflater inflater = settingsFragment.getLayoutInflater();
      View euConsentDialog = inflater.inflate(R.layout.eu_consent,null);
      // With setCancelable(false), back presses and outside taps cannot close it; only the yes, no
      // or remove-ads buttons do.
      alertDialog.setView(euConsentDialog).setCancelable(false);
      // The dialog is stored before any listener is built because each button listener cancels it
      // through the fragment field.
      settingsFragment.mEuDialog = alertDialog.create();
      settingsFragment.mEuDialog.show();
      View yesView = euConsentDialog.findViewById(R.id.btn_eu_consent_yes);
      final Button consentYes = (Button) yesView;
      View noView = euConsentDialog.findViewById(R.id.btn_eu_consent_no);
      final Button consentNo = (Button) noView;
      View removeAdsView = euConsentDialog.findViewById(R.id.btn_eu_consent_remove_ads);
      final Button removeAds = (Button) removeAdsView;
      consentYes.setOnClickListener(new ConsentPersonalizedClickListener(settingsFragment, context));
      consentNo.setOnClickListener(new ConsentNonPersonalizedClickListener(settingsFragment, context));
      removeAds.setOnClickListener(new RemoveAdsClickListener(settingsFragment));
      View learnMoreView = euConsentDialog.findViewById(R.id.tv_eu_learn_more);
      ((TextView) learnMoreView).setOnClickListener(new LearnMoreClickListener(settingsFragment,context));
    } else {
      if (consentStatus == ConsentStatus.PERSONALIZED) {
        Log.d(TAG, "Displaying personalized banner ad");
      } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
        Log.d(TAG, "Displaying non-personalized banner ad");
      }
    }
  }

  @Override
  public void onFailedToUpdateConsentInfo(String errorDescription) {
    Log.d("myTag", "User's consent status failed to update: " + errorDescription);
  }

  public ConsentUpdateListener(SettingsFragment settingsFragment, Ref.ObjectRef ref, Context context) {
    this.settingsFragment = settingsFragment;
    this.consentInfoRef = ref;
    this.context = context;
  }

  public final Ref.ObjectRef consentInfoRef;
  public final Context context;

  public final SettingsFragment settingsFragment;
}
