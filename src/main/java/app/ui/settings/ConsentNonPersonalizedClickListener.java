/*
 * Handles the no button of the EU consent dialog. It closes that dialog, shows a thank-you toast
 * and stores NON_PERSONALIZED as the consent status through the consent library.
 */
package app.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.solbetro.customtodoremindernotificationandalarm.R;
import com.solbetro.customtodoremindernotificationandalarm.ui.settings.SettingsFragment;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentNonPersonalizedClickListener implements View.OnClickListener {
  public void onClick(View view) {
    // ConsentUpdateListener creates and stores mEuDialog before it attaches this listener, so the
    // field is set by the time the button is tapped.
    this.settingsFragment.mEuDialog.cancel();
    Toast.makeText(this.context, R.string.thank_you, Toast.LENGTH_LONG).show();
    ConsentInformation.getInstance(this.context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
  }

  public ConsentNonPersonalizedClickListener(SettingsFragment settingsFragment,
                                      Context context) {
    this.settingsFragment = settingsFragment;
    this.context = context;
  }

  public final Context context;

  public final SettingsFragment settingsFragment;
}
