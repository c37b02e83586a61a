/*
 * Dialog click listener whose onClick does nothing, reused through the shared INSTANCE.
 */
package app.reminder;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }

}
