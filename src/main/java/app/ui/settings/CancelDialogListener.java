/*
 * Stateless dialog click listener that ignores every click; its single INSTANCE can be shared.
 */
package app.ui.settings;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
  public static final CancelDialogListener INSTANCE = new CancelDialogListener();

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
