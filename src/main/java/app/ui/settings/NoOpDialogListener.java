/*
 * Stateless dialog click listener that ignores clicks; share its single INSTANCE.
 */
package app.ui.settings;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
  public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
