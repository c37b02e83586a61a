package app.ui.home;

import app.reminder.ReminderAdapter;
import app.reminder.ReminderEntity;

import android.view.View;

import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment;

import kotlin.jvm.internal.Ref;

/**
 * Click handler that puts a removed reminder back at its original index and clears the shared
 * dialog flag.
 */
public final class ReminderAddClickListener implements View.OnClickListener {
  public final Ref.BooleanRef dialogFlag;
  public final int position;
  public final ReminderEntity reminder;

  @Override
  public final void onClick(View view) {
    // Cleared before reinserting so the code sharing this BooleanRef sees the removal as undone.
    this.dialogFlag.element = false;
    ReminderAdapter reminderAdapter = HomeFragment.getAdapter(this.homeFragment);
    int n = this.position;
    ReminderEntity reminderEntity = this.reminder;
    // The position must still be in 0..size of the list, or add throws IndexOutOfBoundsException.
    reminderAdapter.reminders.add(n, reminderEntity);
    reminderAdapter.notifyItemInserted(n);
  }

  public ReminderAddClickListener(HomeFragment homeFragment, Ref.BooleanRef dialogFlag, int n, ReminderEntity reminder) {
    this.homeFragment = homeFragment;
    this.dialogFlag = dialogFlag;
    this.position = n;
    this.reminder = reminder;
  }

  public final HomeFragment homeFragment;
}
