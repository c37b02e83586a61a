package app.reminder;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs only exceptions of type ApiException; any other failure is dropped without a trace.
 */
public final class PlaceErrorLogger implements com.google.android.gms.tasks.OnFailureListener {

  public static final PlaceErrorLogger INSTANCE = new PlaceErrorLogger();

  @Override
  public final void onFailure(Exception exc) {

    Intrinsics.checkNotNullParameter(exc, "exception");

    if (exc instanceof com.google.android.gms.common.api.ApiException) {

      Log.e("myTag", new StringBuilder("Place not found: ").append(exc.getMessage()).toString());

    }

  }

}
