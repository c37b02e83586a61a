/*
 * Repeats a one-second vibration from the MediaPlayerService's vibrator while the service's
 * isVibrating flag is set, and reschedules itself on the given Handler every two seconds.
 */
package app.reminder;

import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.solbetro.customtodoremindernotificationandalarm.MediaPlayerService;

public final class VibrationRunnable implements Runnable {
    public final MediaPlayerService service;
    public final Handler handler;

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator vibrator = service.vibrator;
            if (vibrator != null) {
                // From Android 8.0 the vibrator takes a VibrationEffect: a single 1000 ms pulse at
                // amplitude 10 on the 1 to 255 scale.
                vibrator.vibrate(VibrationEffect.createOneShot(1000L, 10));
            } else {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Vibrator vibrator = service.vibrator;
            if (vibrator != null) {
                // Older versions take only a duration, so the pulse length is the same and the
                // device's default strength is used.
                vibrator.vibrate(1000L);
            } else {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
        }
        // The flag is checked after the vibration, so clearing it stops the cycle at the next run,
        // after one last pulse. A 2000 ms delay with a 1000 ms pulse gives about one second of
        // vibration followed by one second of pause.
        if (service.isVibrating) {
            handler.postDelayed(this, 2000L);
        } else {
            handler.removeCallbacks(this);
        }
    }

    public VibrationRunnable(final MediaPlayerService service, final Handler handler) {
        this.service = service;
        this.handler = handler;
    }
}
