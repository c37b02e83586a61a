package app.reminder;

import a.b.b.a.a_2;

import android.util.Log;

/**
 * Logs only exceptions of type a.c.b.a.e.l.b; any other failure is dropped without a trace.
 */
public final class PlaceErrorLogger implements a.c.b.a.o.f {

  public static final PlaceErrorLogger INSTANCE = new PlaceErrorLogger();

  @Override
  public final void b(Exception exc) {

    j.p.c.g_2.f(exc, "exception");

    if (exc instanceof a.c.b.a.e.l.b) {

      Log.e("myTag", a_2.o("Place not found: ").append(exc.getMessage()).toString());

    }

  }

}
