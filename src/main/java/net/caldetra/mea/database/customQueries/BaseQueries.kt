package net.caldetra.mea.database.customQueries

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.DaoSession

/**
 * Base of the query helpers: the session of the database currently open.
 */
abstract class BaseQueries {

    protected val daoSession: DaoSession
        get() = DatabaseController.getDaoSession()
}
