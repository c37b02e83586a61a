/*
 * Dialog click listener that ignores every click; its one shared instance is built in a static
 * initializer.
 */
package app.ui.settings;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

  public static final DismissDialogListener INSTANCE;

  public final void onClick(DialogInterface dialogInterface, int i) {
  }

  static {
    DismissDialogListener listener = new DismissDialogListener();
    INSTANCE = listener;
  }
}
