/*
 * Posts and cancels Android system notifications for beacon hints, keyed by a fixed tag plus the
 * hint id. A second notification for the same hint therefore replaces the first, and
 * removeBeaconNotification cancels exactly that one.
 */
package net.caldetra.mea.controll.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.model.refac.beacon.BeaconTracking;

/**
 * Android system notifications for beacon context hints, one per hint id. A tap opens the app.
 */
public class MeaSystemNotificationManager {

    private static final String CHANNEL_ID = "beacon_hints";
    private static final String NOTIFICATION_TAG = "beacon_hint";

    public static void displayBeaconNotification(String referenceId, Long conventionId, Long hintId, BeaconTracking.Type state, String message, Context ctx) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8 on. Creating one again with the same id does not duplicate
        // it, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.beacon_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The package's launch intent, so a tap starts the app at its launcher activity.
        Intent open = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The hint id is used both as notification id and as PendingIntent request code. For
        // example, hint 42 gets notification 42 and request code 42, so each hint keeps its own
        // PendingIntent. A null hintId throws NullPointerException. FLAG_IMMUTABLE is required
        // when targeting Android 12 and later.
        manager.notify(NOTIFICATION_TAG, hintId.intValue(), new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, hintId.intValue(), open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    /**
     * The same tag and hint id as when posting must be passed for the cancel to match.
     */
    public static void removeBeaconNotification(Long hintId) {
        ((NotificationManager) Main.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_TAG, hintId.intValue());
    }
}
