/*
 * Answers from the Convention table whether a convention may be opened, through one lazily created
 * instance that uses the session from BaseQueries.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.ConventionDao;

public class ConventionQueries extends BaseQueries {

    private static ConventionQueries mInstance;

    public static ConventionQueries getInstance() {
        if (mInstance == null) {
            mInstance = new ConventionQueries();
        }
        return mInstance;
    }

    /**
     * Whether the convention is stored and the user has access to it.
     */
    public boolean hasConventionAccess(long conventionId) {
        // Counts rows with this id and access true, so a convention that is not stored counts as
        // having no access.
        return getDaoSession().getConventionDao().queryBuilder()
                .where(ConventionDao.Properties.Id.eq(conventionId), ConventionDao.Properties.Access.eq(true))
                .buildCount().count() > 0;
    }
}
