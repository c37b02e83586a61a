/*
 * Vibrates the service's vibrator for one second, then, while the service's vibrating flag is
 * true, posts itself on the handler again two seconds later. A run that finds the flag false still
 * vibrates once but stops the rescheduling. The vibrator must be set before the first run, or the
 * run throws.
 */
package app.reminder;

import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.solbetro.customtodoremindernotificationandalarm.TextToSpeechService;

public final class VibrationRepeater implements Runnable {

  public final TextToSpeechService service;

  public final Handler handler;

  public VibrationRepeater(TextToSpeechService service, Handler handler) {

    this.service = service;

    this.handler = handler;

  }

  public void run() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      Vibrator vibrator = this.service.vibrator;

      if (vibrator == null) {

        kotlin.jvm.internal.Intrinsics.throwNpe();

        throw null;

      }

      // On API 26 and later the one-shot effect uses amplitude 10 out of the 1–255 range; older
      // versions use the plain duration call, which takes no amplitude.
      vibrator.vibrate(VibrationEffect.createOneShot(1000, 10));

    } else {

      Vibrator vibrator = this.service.vibrator;

      if (vibrator == null) {

        kotlin.jvm.internal.Intrinsics.throwNpe();

        throw null;

      }

      vibrator.vibrate(1000);

    }

    // keep vibrating every two seconds while the service says so
    if (this.service.vibrating) {

      this.handler.postDelayed(this, 2000);

    } else {

      this.handler.removeCallbacks(this);

    }

  }

}
