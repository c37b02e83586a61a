package app.ui.home;

import todo.reminder.app.ReminderListAdapter;
import app.reminder.ReminderItem;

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
  public final ReminderItem reminder;

  @Override
  public final void onClick(View view) {
    // Cleared before reinserting so the code sharing this BooleanRef sees the removal as undone.
    this.dialogFlag.element = false;
    ReminderListAdapter reminderAdapter = this.homeFragment.adapter;
    int n = this.position;
    ReminderItem reminderEntity = this.reminder;
    // The position must still be in 0..size of the list, or add throws IndexOutOfBoundsException.
    reminderAdapter.reminders.add(n, reminderEntity);
    reminderAdapter.notifyItemInserted(n);
  }

  public ReminderAddClickListener(HomeFragment homeFragment, Ref.BooleanRef dialogFlag, int n, ReminderItem reminder) {
    this.homeFragment = homeFragment;
    this.dialogFlag = dialogFlag;
    this.position = n;
    this.reminder = reminder;
  }

  public final HomeFragment homeFragment;
}
