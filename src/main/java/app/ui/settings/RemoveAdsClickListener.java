/*
 * Closes the EU consent dialog and then simulates a tap on the remove-ads button in the activity's
 * drawer layout, so that button's own click handler does the work.
 */
package app.ui.settings;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solbetro.customtodoremindernotificationandalarm.R;
import com.solbetro.customtodoremindernotificationandalarm.ui.settings.SettingsFragment;
import com.google.android.material.button.MaterialButton;

public final class RemoveAdsClickListener implements View.OnClickListener {
  public void onClick(View view) {
    this.settingsFragment.mEuDialog.cancel();
    // getActivity returns null while the fragment is detached, which would make the lookup throw.
    // The drawer must also contain a MaterialButton with this id.
    Activity activity = settingsFragment.getActivity();
    View drawerLayout = activity.findViewById(R.id.drawer_layout);
    View removeAdsButton = ((DrawerLayout)drawerLayout).findViewById(R.id.removeAdsButton);
    ((MaterialButton)removeAdsButton).performClick();
  }


  public RemoveAdsClickListener(SettingsFragment settingsFragment) {
    this.settingsFragment = settingsFragment;
  }

  public final SettingsFragment settingsFragment;
}
