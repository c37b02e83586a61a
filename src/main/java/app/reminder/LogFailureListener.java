/*
 * Failure callback for a Play services task that ignores the exception's details and only writes a
 * fixed debug line tagged "myTag".
 */
package app.reminder;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class LogFailureListener implements com.google.android.gms.tasks.OnFailureListener {

  public static final LogFailureListener INSTANCE = new LogFailureListener();

  @Override
  public final void onFailure(Exception exc) {

    Intrinsics.checkNotNullParameter(exc, "it");

    Log.d("myTag", "failed to get info");

  }

}
