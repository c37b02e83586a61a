/*
 * Runs when the learn-more text of the EU consent dialog is tapped. It builds a scrollable dialog
 * with an app-named privacy-policy link, a partners label and one link per ad provider from the
 * consent library. The new dialog opens over the consent dialog, which stays open, so closing it
 * returns the user to the consent choice. Each tap builds fresh views and reads the provider list
 * again.
 */
package app.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solbetro.customtodoremindernotificationandalarm.R;
import com.solbetro.customtodoremindernotificationandalarm.ui.settings.SettingsFragment;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;

import java.util.List;

public final class LearnMoreClickListener implements View.OnClickListener {
  public final Context context;

  public void onClick(View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    ScrollView scrollView = new ScrollView(context);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // These margins are in pixels, and the same params object is reused for the app link and every
    // provider link.
    lp.setMargins(40, 20, 40, 20);
    TextView textView = new TextView(context);
    String html = "<a href=https://app-vendor.example/privacy-policy/>" +
        settingsFragment.getResources().getString(R.string.app_name) + "</a>";
    // Html.fromHtml turns the anchor into a clickable span whose visible text is the app name.
    textView.setText(Html.fromHtml(html));
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    layout.addView(textView, lp);
    TextView googlePartners = new TextView(context);
    googlePartners.setText(R.string.google_partners);
    googlePartners.setPadding(40, 40, 40, 20);
    layout.addView(googlePartners);
    // With no providers the dialog shows only the app link and the partners label.
    List<AdProvider> adProviderList = ConsentInformation.getInstance(context).getAdProviders();
    for (AdProvider adProvider : adProviderList) {
      String adProviderHtml = "<a href="+adProvider.getPrivacyPolicyUrlString()+">"+adProvider.getName()+"</a>";
      TextView adProviderView = new TextView(context);
      adProviderView.setText(Html.fromHtml(adProviderHtml));
      adProviderView.setMovementMethod(LinkMovementMethod.getInstance());
      layout.addView(adProviderView, lp);
    }
    scrollView.addView(layout);
    AlertDialog.Builder builderFinal = builder.setTitle(settingsFragment.root.getResources().getString(R.string.privacy_policy)).setView(scrollView);
    ((AlertDialog.Builder) builderFinal.setPositiveButton(settingsFragment.root.getResources().getString(R.string.close), null)).create().show();
  }


  public LearnMoreClickListener(SettingsFragment settingsFragment, Context context) {
    this.settingsFragment = settingsFragment;
    this.context = context;
  }

  public final SettingsFragment settingsFragment;
}
