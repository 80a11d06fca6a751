package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.Day;

public class DayQueries extends BaseQueries {

    private static DayQueries mInstance;

    public static DayQueries getInstance() {
        if (mInstance == null) {
            mInstance = new DayQueries();
        }
        return mInstance;
    }

    /**
     * The day, or null when there is none with this id.
     */
    public Day getDay(Long dayId) {
        return getDaoSession().getDayDao().load(dayId);
    }
}
