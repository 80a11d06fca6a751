package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonListSync;

/**
 * The synced persons and the time of the last person-list sync of each convention.
 */
public class PersonQueries extends BaseQueries {

    /**
     * The stored timestamp, or "" when the convention's persons were never synced.
     */
    public String getTimestampOfLastSyncPersonList(Long conventionId) {
        PersonListSync sync = getDaoSession().getPersonListSyncDao().load(conventionId);
        return sync == null || sync.getTimestamp() == null ? "" : sync.getTimestamp();
    }

    public void insertOrUpdateTimestampOfPersonListSync(Long conventionId, String timestamp) {
        getDaoSession().getPersonListSyncDao().insertOrReplace(new PersonListSync(conventionId, timestamp));
    }

    /**
     * Stores persons that arrived from a sync, replacing the stored rows of the same id.
     */
    public void insertOrReplacePersons(List<Person> persons) {
        getDaoSession().getPersonDao().insertOrReplaceInTx(persons);
    }
}
