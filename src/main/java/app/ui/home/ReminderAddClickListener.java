/*
 * Reinserts the saved reminder into the home fragment adapter's list on click and notifies the
 * adapter of that single insertion. It also writes false into the boolean Ref that the creating
 * code holds, so any later read of that Ref sees the delete as not confirmed.
 */
package app.ui.home;

import todo.reminder.app.ReminderListAdapter;
import app.reminder.ReminderItem;

import android.view.View;

import com.solbetro.customtodoremindernotificationandalarm.ui.home.HomeFragment;

import kotlin.jvm.internal.Ref;

/**
 * Click handler that puts a removed reminder back at its original index and clears the shared
 * delete flag.
 */
public final class ReminderAddClickListener implements View.OnClickListener {
  public final Ref.BooleanRef deleteConfirmed;
  public final int position;
  public final ReminderItem reminder;

  @Override
  public final void onClick(View view) {
    this.deleteConfirmed.element = false;
    ReminderListAdapter reminderAdapter = this.homeFragment.adapter;
    // The index must lie between 0 and the list's current size; with three items left, position 3
    // appends at the end.
    reminderAdapter.reminders.add(position, reminder);
    reminderAdapter.notifyItemInserted(position);
  }

  public ReminderAddClickListener(HomeFragment homeFragment, Ref.BooleanRef deleteConfirmed, int position, ReminderItem reminder) {
    this.homeFragment = homeFragment;
    this.deleteConfirmed = deleteConfirmed;
    this.position = position;
    this.reminder = reminder;
  }

  public final HomeFragment homeFragment;
}
