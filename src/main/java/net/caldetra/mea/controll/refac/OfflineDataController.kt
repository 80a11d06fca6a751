/*
 * Fetches a convention's offline package through PCall. In the onPreSuccess callback it writes the
 * package to the database and records the current time as that convention's offline timestamp.
 * store runs in one transaction. Tables with a convention_id column have that convention's rows
 * deleted and the package rows inserted. The other tables are insert-or-replaced by id, so their
 * rows missing from the package remain. Afterwards the session cache is cleared so later loads see
 * the new rows.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.BeaconRegionDao
import net.caldetra.mea.model.greenDao.BlockDao
import net.caldetra.mea.model.greenDao.ContextHintDao
import net.caldetra.mea.model.greenDao.GeofencesDao
import net.caldetra.mea.model.greenDao.MatchmakingGroupDao
import net.caldetra.mea.model.greenDao.MenuEntryDao
import net.caldetra.mea.model.greenDao.PoiLayerDao
import net.caldetra.mea.model.greenDao.RolesDao
import net.caldetra.mea.model.greenDao.RoutesDao
import net.caldetra.mea.model.greenDao.TasksDao
import net.caldetra.mea.model.greenDao.VehiclesHaveRolesDao
import net.caldetra.mea.model.refac.ErrorStruct
import net.caldetra.mea.model.refac.offline.OfflineData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property

/**
 * Loads a convention's offline data package and stores it as the database rows the app reads;
 * the convention's rows from the last package are replaced.
 */
object OfflineDataController {

    fun fetchOfflineData(conventionId: String, loadingType: eLoadingType, successHandler: (OfflineData) -> Unit, errorHandler: (ErrorStruct) -> Unit) {
        val call = PCall(NetworkController.api.fetchOfflineData(conventionId))
        call.loadingType = loadingType
        call.onPreSuccess {
            // conventionId must parse as a Long; for example "7" rewrites the rows whose
            // convention_id is 7.
            store(conventionId.toLong())
            // Local wall-clock milliseconds of the store, not a version sent by the server.
            GlobalPreferences.getInstance().setVersionOfflineTimestamp(System.currentTimeMillis(), conventionId)
        }
        call.onSuccess(successHandler = { successHandler(this) })
        call.onError(errorHandler = { errorHandler(this) })
        call.enqueue()
    }

    private fun OfflineData.store(conventionId: Long) {
        val session = DatabaseController.getDaoSession()
        // All tables commit together. An exception in any step rolls back the whole package, and
        // the previous rows remain.
        session.runInTx {
            replace(session.routesDao, RoutesDao.Properties.Convention_id, conventionId, routes)
            replace(session.geofencesDao, GeofencesDao.Properties.Convention_id, conventionId, geofences)
            replace(session.rolesDao, RolesDao.Properties.Convention_id, conventionId, roles)
            replace(session.vehiclesHaveRolesDao, VehiclesHaveRolesDao.Properties.Convention_id, conventionId, vehiclesHaveRoles)
            replace(session.tasksDao, TasksDao.Properties.Convention_id, conventionId, tasks)
            replace(session.beaconRegionDao, BeaconRegionDao.Properties.Convention_id, conventionId, beaconRegions)
            replace(session.contextHintDao, ContextHintDao.Properties.Convention_id, conventionId, contextHints)
            replace(session.menuEntryDao, MenuEntryDao.Properties.Convention_id, conventionId, menu)
            replace(session.blockDao, BlockDao.Properties.Convention_id, conventionId, blocks)
            replace(session.poiLayerDao, PoiLayerDao.Properties.Convention_id, conventionId, poiLayers)
            replace(session.matchmakingGroupDao, MatchmakingGroupDao.Properties.Convention_id, conventionId, matchmakingGroups)
            // these rows carry no convention, their ids are unique across conventions
            session.vehiclesDao.insertOrReplaceInTx(vehicles)
            session.tasksHaveRolesDao.insertOrReplaceInTx(tasksHaveRoles)
            session.productDao.insertOrReplaceInTx(products)
            session.whiteListEntryDao.insertOrReplaceInTx(whiteList)
            session.locationsDao.insertOrReplaceInTx(locations)
            session.dayDao.insertOrReplaceInTx(days)
            session.poiDao.insertOrReplaceInTx(pois)
            session.quizDao.insertOrReplaceInTx(quizzes)
            session.customPageDao.insertOrReplaceInTx(customPages)
            session.votingDao.insertOrReplaceInTx(votings)
        }
        // The deletes in replace leave cached entities attached, so clear empties the session's
        // identity scope. Without it, load could return objects of rows that were deleted or
        // overwritten.
        session.clear()
    }

    private fun <T> replace(dao: AbstractDao<T, *>, conventionProperty: Property, conventionId: Long, rows: List<T>) {
        // Deletes in SQL every row of this convention. Rows of other conventions and rows whose
        // convention_id is null stay, since eq never matches NULL.
        dao.queryBuilder().where(conventionProperty.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities()
        // Rows keep the ids from the package. A row of another convention with the same id is
        // overwritten rather than causing a failure. An empty list leaves the convention with no
        // rows in this table.
        dao.insertOrReplaceInTx(rows)
    }
}
