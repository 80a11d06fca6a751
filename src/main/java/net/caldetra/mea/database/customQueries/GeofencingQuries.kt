/*
 * Reads and updates the locally stored routes, geofences, roles and tasks through greenDAO. Six of
 * the lookups filter by the current convention, which is read from GlobalPreferences on every
 * call. Lookups that take element 0 of a list throw IndexOutOfBoundsException when no row matches.
 * getNextGeofencesForRoute and resetGeofencesForRoute work with the visited flag and the selected
 * role and vehicle of each geofence.
 */
package net.caldetra.mea.database.customQueries

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.GeofencesDao
import net.caldetra.mea.model.greenDao.Roles
import net.caldetra.mea.model.greenDao.RolesDao
import net.caldetra.mea.model.greenDao.Routes
import net.caldetra.mea.model.greenDao.RoutesDao
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.model.greenDao.TasksDao
import net.caldetra.mea.model.greenDao.TasksHaveRoles
import net.caldetra.mea.model.greenDao.TasksHaveRolesDao
import net.caldetra.mea.model.greenDao.VehiclesHaveRolesDao
import net.caldetra.mea.settings.GlobalPreferences

object GeofencingQuries: BaseQueries() {

    fun getGeofence(geofenceId: Long): Geofences {
        return daoSession.geofencesDao.load(geofenceId)
    }

    /**
     * Matches the id and the current convention, so a route that exists only under another
     * convention throws here.
     */
    fun getRouteForId(routeId: Long): Routes{
        return daoSession.routesDao
                .queryBuilder()
                .where(RoutesDao.Properties.Id.eq(routeId),
                        RoutesDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong))
                .list()[0]
    }

    fun getRolesFromVehicleId(vehicleId: Long) : List<Roles> {
        val vehiclesHaveRoles = daoSession.vehiclesHaveRolesDao
                .queryBuilder()
                .where(VehiclesHaveRolesDao.Properties.Vehicles_id.eq(vehicleId), VehiclesHaveRolesDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong))
                .distinct()
                .list()
        // Each role id is resolved through getRoleFromId, so a link row whose role is missing in
        // the current convention throws. The result is sorted by name.
        return vehiclesHaveRoles.map { it.roles_id }.map { getRoleFromId(it) }.sortedWith(compareBy { it.name })
    }

    fun getRoleFromId(roleId: Long): Roles {
        return daoSession.rolesDao.queryBuilder()
                .where(RolesDao.Properties.Id.eq(roleId), RolesDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong))
                .list()[0]
    }

    /**
     * Geofences come back in ascending Position order, whether visited or not.
     */
    fun getGeofencesForRoute(routeId: Long) : List<Geofences>{

        return daoSession.geofencesDao
                .queryBuilder()
                .where(GeofencesDao.Properties.Routes_id.eq(routeId), GeofencesDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong))
                .orderAsc(GeofencesDao.Properties.Position)
                .list()
    }

    // unvisited geofences of the route up to and including the next milestone
    fun getNextGeofencesForRoute(routeId: Long) : List<Geofences>{

        val returnList:ArrayList<Geofences> = ArrayList()
        val unvisitedGeofences = daoSession.geofencesDao
                .queryBuilder()
                .where(GeofencesDao.Properties.Routes_id.eq(routeId),
                        GeofencesDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong),
                        GeofencesDao.Properties.Visited.eq(false))
                .orderAsc(GeofencesDao.Properties.Position)
                .list()
        // For example, if the unvisited positions 1, 2 and 3 have the types "other", "milestone"
        // and "other", the result is positions 1 and 2. If no geofence is a milestone, all
        // unvisited geofences are returned.
        unvisitedGeofences.forEach{
            returnList.add(it)
            if(it.type == "milestone"){
                return returnList
            }
        }
        return returnList
    }

    fun getTasksForGeofence(geofenceId: Long, roleId: Long, vehicleId: Long): List<Tasks> {
        val qb = daoSession.tasksDao
                .queryBuilder()
        // The join keeps only tasks that have a TasksHaveRoles row for roleId.
        qb.join(TasksDao.Properties.Id, TasksHaveRoles::class.java, TasksHaveRolesDao.Properties.Tasks_id)
                .where(TasksHaveRolesDao.Properties.Roles_id.eq(roleId))
        // These conditions are combined with AND and also with the join condition. distinct
        // removes the repeated task rows that the join can produce.
        return qb.where(
                TasksDao.Properties.Geofences_id.eq(geofenceId),
                TasksDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong),
                TasksDao.Properties.Vehicles_id.eq(vehicleId)
        )
                .orderAsc(TasksDao.Properties.Position)
                .distinct()
                .list()
    }

    /**
     * Clears the visit state of one route, for every convention, because there is no convention
     * filter.
     */
    fun resetGeofencesForRoute(routeId: Long){
        val geofences: List<Geofences> = DatabaseController.getDaoSession()
                .geofencesDao.queryBuilder()
                .where(GeofencesDao.Properties.Routes_id.eq(routeId))
                .whereOr(GeofencesDao.Properties.Visited.eq(true), GeofencesDao.Properties.Selected_role_id.isNotNull(), GeofencesDao.Properties.Selected_vehicle_id.isNotNull())
                .list()
        // Changes the loaded entities in place, so the list holds the same objects with their
        // fields cleared.
        val geofencesReset = geofences.map {
            it.visited = false
            it.selected_vehicle_id = null
            it.selected_role_id = null
            it
        }
        // Writes all cleared geofences back in one transaction.
        DatabaseController.getDaoSession().geofencesDao.updateInTx(geofencesReset)
    }

    /**
     * Loads by primary key without a convention filter, so a route of any convention counts as
     * available.
     */
    fun isRouteIdAvailable(routeId: Long) : Boolean {
        return daoSession.routesDao.load(routeId) != null
    }

}
