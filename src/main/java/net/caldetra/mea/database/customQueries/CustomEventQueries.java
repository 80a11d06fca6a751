package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.CustomEvent;

public class CustomEventQueries extends BaseQueries {

    private static CustomEventQueries mInstance;

    public static CustomEventQueries getInstance() {
        if (mInstance == null) {
            mInstance = new CustomEventQueries();
        }
        return mInstance;
    }

    /**
     * The event, or null when there is none with this id.
     */
    public CustomEvent getCustomEvent(long id) {
        return getDaoSession().getCustomEventDao().load(id);
    }
}
