package net.caldetra.mea.constants;

public class NotificationConst {

    /** Where a notification comes from; stored by name in Notifications.type. */
    public enum eNotificationType {
        BEACON, SYSTEM, WAYPOINT
    }

    /** The in-app notification views. */
    public enum NotificationViewType {
        XOR, Both
    }
}
