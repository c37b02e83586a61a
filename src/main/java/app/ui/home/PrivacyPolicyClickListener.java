/*
 * Builds and shows a scrollable privacy dialog on each click: an app-named link to the privacy
 * policy, a partners label, and one link per ad provider the consent library knows. All views are
 * made in code inside a vertical LinearLayout wrapped in a ScrollView. The title and the close
 * text come from the home fragment's root view resources. No state is kept between clicks, so
 * every click makes a new dialog from the current provider list.
 */
package app.ui.home;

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
import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;

import java.util.List;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
  public final HomeFragment homeFragment;
  public final Context context;

  @Override
  public void onClick(View v) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    ScrollView scrollView = new ScrollView(context);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    // One LayoutParams object is shared by the app link and every provider link, giving each 40 px
    // side margins and 20 px top and bottom margins.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.setMargins(40, 20, 40, 20);
    TextView textView = new TextView(context);
    String html = "<a href=https://app-vendor.example/privacy-policy/>" +
        homeFragment.getResources().getString(R.string.app_name) + "</a>";
    textView.setText(Html.fromHtml(html));
    // LinkMovementMethod makes the anchor inside the TextView respond to taps; without it the link
    // text shows but does not open.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    layout.addView(textView, lp);
    TextView googlePartners = new TextView(context);
    googlePartners.setText(R.string.google_partners);
    googlePartners.setPadding(40, 40, 40, 20);
    layout.addView(googlePartners);
    // Adds one link row per provider, in list order; an empty list leaves only the app link and
    // the partners label.
    List<AdProvider> adProviderList = ConsentInformation.getInstance(context).getAdProviders();
    for (AdProvider adProvider : adProviderList) {
      String adProviderHtml = "<a href="+adProvider.getPrivacyPolicyUrlString()+">"+adProvider.getName()+"</a>";
      TextView adProviderView = new TextView(context);
      adProviderView.setText(Html.fromHtml(adProviderHtml));
      adProviderView.setMovementMethod(LinkMovementMethod.getInstance());
      layout.addView(adProviderView, lp);
    }
    scrollView.addView(layout);
    AlertDialog.Builder builderFinal = builder.setTitle(homeFragment.root.getResources().getString(R.string.privacy_policy)).setView(scrollView);
    ((AlertDialog.Builder) builderFinal.setPositiveButton(homeFragment.root.getResources().getString(R.string.close), null)).create().show();
  }

  public PrivacyPolicyClickListener(HomeFragment homeFragment, Context context) {
    this.homeFragment = homeFragment;
    this.context = context;
  }
}
