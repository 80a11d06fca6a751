/*
 * Reads stored Language rows through the shared DAO session. The rows are either those with no
 * convention id or those of one convention. getInstance hands out one lazily created instance, and
 * each query returns a list that is empty when no row matches.
 */
package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.Language;
import net.caldetra.mea.model.greenDao.LanguageDao;

public class LanguageQueries extends BaseQueries {

    private static LanguageQueries mInstance;

    public static LanguageQueries getInstance() {
        if (mInstance == null) {
            mInstance = new LanguageQueries();
        }
        return mInstance;
    }

    /**
     * The languages of the app outside any convention.
     */
    public List<Language> getGlobalLanguages() {
        return getDaoSession().getLanguageDao().queryBuilder()
                .where(LanguageDao.Properties.Convention_id.isNull())
                .list();
    }

    /**
     * conventionId goes through Long.valueOf, so a null or non-numeric string throws
     * NumberFormatException before any query runs.
     */
    public List<Language> getConventionLanguages(String conventionId) {
        return getDaoSession().getLanguageDao().queryBuilder()
                .where(LanguageDao.Properties.Convention_id.eq(Long.valueOf(conventionId)))
                .list();
    }
}
