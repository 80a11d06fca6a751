package net.caldetra.mea.controll;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/**
 * Queues notifications: stored for the notification center, and/or shown at once as the in-app
 * banner.
 */
public class PushController {

    public static void addToPending(Notifications notification, boolean store, boolean show) {
        addToPending(notification, store, show, false);
    }

    /**
     * @param store   keep it in the database for the notification center
     * @param show    show it now as the in-app banner, whose button follows its link
     * @param replace close a banner already shown first; otherwise a shown banner stays
     */
    public static void addToPending(Notifications notification, boolean store, boolean show, boolean replace) {
        if (store) {
            DatabaseController.getDaoSession().getNotificationsDao().insert(notification);
        }
        if (show && (replace || !NotificationController.isShowing(NotificationConst.NotificationViewType.Both))) {
            NotificationController.getInstance()
                    .setType(NotificationConst.eNotificationType.valueOf(notification.getType()))
                    .setMessage(notification.getMessage())
                    .setPositiveButtonText(L.get(LKey.GENERAL_BTN_OK))
                    .setNegativeButtonText(L.get(LKey.GENERAL_BTN_CLOSE))
                    .setDeepLink(notification.getLink())
                    .setTimestamp(L.get(LKey.GENERAL_LBL_JUST_NOW))
                    .show();
        }
    }
}
