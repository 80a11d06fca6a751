/*
 * Gives one 200 ms vibration at the device's default strength.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short vibration as haptic feedback (a scan, a reached geofence).
 */
public class MeaVibrator {

    private static final long DURATION_MS = 200;

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // From Android 8.0 on, a one-shot VibrationEffect is used. Older versions take the plain
        // duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(DURATION_MS);
        }
    }
}
