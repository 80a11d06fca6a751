/*
 * Looks up matchmaking groups in the local database for the convention that GlobalPreferences
 * holds as current.
 */
package net.caldetra.mea.database.customQueries

import net.caldetra.mea.model.greenDao.MatchmakingGroupDao
import net.caldetra.mea.settings.GlobalPreferences

object MatchmakingQueries : BaseQueries() {

    /**
     * The ids of the current convention's groups in the matchmaking list with this key.
     */
    fun getGroupIdsForMatchmakingList(groupKey: String): Array<String> {
        // Both conditions must match, rows are sorted by id ascending and each id becomes a
        // string, e.g. ids 7 and 3 give ["3", "7"]; no match gives an empty array.
        return daoSession.matchmakingGroupDao.queryBuilder()
                .where(MatchmakingGroupDao.Properties.List_key.eq(groupKey),
                        MatchmakingGroupDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong))
                .orderAsc(MatchmakingGroupDao.Properties.Id)
                .list()
                .map { it.id.toString() }
                .toTypedArray()
    }
}
