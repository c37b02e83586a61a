/*
 * Dialog click handler that does nothing for any button; it holds no state, so the one shared
 * INSTANCE can be reused.
 */
package app.reminder;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {

  public static final NoOpClickListener2 INSTANCE = new NoOpClickListener2();

  @Override
  public final void onClick(DialogInterface dialogInterface, int i2) {}

}
