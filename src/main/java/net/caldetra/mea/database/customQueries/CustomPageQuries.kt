/*
 * Loads a custom page by id; pageId must be a decimal number, or toLong throws.
 */
package net.caldetra.mea.database.customQueries

import net.caldetra.mea.model.greenDao.CustomPage

object CustomPageQuries : BaseQueries() {

    fun getCustomPageForId(pageId: String): CustomPage {
        return daoSession.customPageDao.load(pageId.toLong())
    }
}
