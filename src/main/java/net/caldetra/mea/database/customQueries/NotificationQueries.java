/*
 * Writes and reads the Notifications rows behind the notification center. insertTempNotification
 * copies an in-memory PushData into a new row stamped with the current time. getLatestNotification
 * then finds the newest stored row for a type and reference id.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;

import java.util.List;

public class NotificationQueries extends BaseQueries {

    private static NotificationQueries mInstance;

    public static NotificationQueries getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationQueries();
        }
        return mInstance;
    }

    /**
     * Stores a notification that arrived on the device (e.g. a beacon hint) for the notification
     * center.
     */
    public void insertTempNotification(PushData data) {
        Notifications notification = new Notifications();
        // The enum constant's name is stored as the type, so getLatestNotification finds this row
        // only when it is given that same name, e.g. the result of type.name().
        notification.setType(data.mType.name());
        notification.setReference_id(data.mReferenceId);
        notification.setConvention_id(data.mConventionId);
        notification.setMessage(data.mMessage);
        notification.setLink(data.mLink);
        notification.setUnix_ts(System.currentTimeMillis() * 1000);
        getDaoSession().getNotificationsDao().insert(notification);
    }

    /** The notification of this type and reference stored last, or null. */
    public Notifications getLatestNotification(String type, String referenceId) {
        // Newest means the highest id, not the latest unix_ts, so this relies on ids growing with
        // each insert.
        List<Notifications> notifications = getDaoSession().getNotificationsDao().queryBuilder()
                .where(NotificationsDao.Properties.Type.eq(type), NotificationsDao.Properties.Reference_id.eq(referenceId))
                .orderDesc(NotificationsDao.Properties.Id)
                .limit(1)
                .list();
        return notifications.isEmpty() ? null : notifications.get(0);
    }
}
