package app.reminder;

import android.util.Log;

/**
 * Shared failure callback that only writes a debug log line; the exception itself is not logged.
 */
public final class LogFailureListener implements a.c.b.a.o.f {

  public static final LogFailureListener INSTANCE = new LogFailureListener();

  @Override
  public final void b(Exception exc) {

    j.p.c.g_2.f(exc, "it");

    Log.d("myTag", "failed to get info");

  }

}
