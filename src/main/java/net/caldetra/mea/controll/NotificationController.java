/*
 * Builds an AlertDialog from values set through chained setters, and each call of getInstance
 * starts a fresh builder. show moves itself to the UI thread, gives up when there is no live
 * activity, and closes the dialog held in the static sShowing before storing the new one there. So
 * at most one banner opened through show is visible at a time. Both buttons clear sShowing; the
 * positive one also hands a non-empty deep link to ViewController.
 */
package net.caldetra.mea.controll;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;

/**
 * The in-app notification banner. Built fluently from getInstance(); its positive button follows
 * the notification's deep link (an empty link stays on the screen).
 */
public class NotificationController {

    /**
     * The dialog that show last opened, or null once a button or forceClose has ended it. It is
     * static so a later instance can close it.
     */
    private static AlertDialog sShowing;

    private String mMessage;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mDeepLink;
    private String mTimestamp;

    public static NotificationController getInstance() {
        return new NotificationController();
    }

    public static boolean isShowing(NotificationConst.NotificationViewType type) {
        return sShowing != null && sShowing.isShowing();
    }

    public static void forceClose(NotificationConst.NotificationViewType type) {
        if (sShowing != null) {
            sShowing.dismiss();
            sShowing = null;
        }
    }

    public NotificationController setType(NotificationConst.eNotificationType type) {
        return this;
    }

    public NotificationController setMessage(String message) {
        mMessage = message;
        return this;
    }

    public NotificationController setPositiveButtonText(String text) {
        mPositiveButtonText = text;
        return this;
    }

    public NotificationController setNegativeButtonText(String text) {
        mNegativeButtonText = text;
        return this;
    }

    public NotificationController setDeepLink(String deepLink) {
        mDeepLink = deepLink;
        return this;
    }

    public NotificationController setTimestamp(String timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    /**
     * Shows the banner over the current activity, replacing one already shown, on the UI thread
     * whichever thread asks.
     */
    public void show() {
        // Re-posts the whole show call on the UI thread and returns, so the dialog is only ever
        // built there.
        if (!Utils.isUiThread()) {
            Utils.runInUiThread(this::show);
            return;
        }
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        // With no activity, or a destroyed one, this banner is dropped rather than queued, and any
        // banner already shown stays.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        forceClose(NotificationConst.NotificationViewType.Both);
        // Copied into a local so the click handler keeps the link of this banner.
        final String deepLink = mDeepLink;
        sShowing = new AlertDialog.Builder(activity)
                .setTitle(mTimestamp)
                .setMessage(Utils.prepareContent(mMessage))
                .setPositiveButton(mPositiveButtonText, (dialog, which) -> {
                    // Cleared before navigating, so the isShowing check in PushController lets the
                    // next banner through.
                    sShowing = null;
                    if (!TextUtils.isEmpty(deepLink)) {
                        ViewController.getInstance().deepLinkNavigation(deepLink);
                    }
                })
                .setNegativeButton(mNegativeButtonText, (dialog, which) -> sShowing = null)
                .show();
    }
}
