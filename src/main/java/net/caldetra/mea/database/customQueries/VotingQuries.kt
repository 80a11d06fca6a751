/*
 * Loads one Voting row by primary key from the local database.
 */
package net.caldetra.mea.database.customQueries

import net.caldetra.mea.model.greenDao.Voting

object VotingQuries : BaseQueries() {

    fun getVotingForId(id: Long): Voting {
        return daoSession.votingDao.load(id)
    }
}
