/*
 * Stores geofences and tasks in the app's database with the current convention set to 7 and checks
 * two GeofencingQuries lookups against them. getNextGeofencesForRoute must give a route's
 * unvisited geofences in position order up to and including the first milestone, leaving out other
 * conventions. getTasksForGeofence must keep a geofence's tasks for one role and vehicle, ordered
 * by position, each task once. Rows are inserted out of order, so any ordering must come from the
 * queries.
 */
package net.caldetra.mea.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.RunningApp;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.GeofencingQuries;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Geofences;
import net.caldetra.mea.model.greenDao.Tasks;
import net.caldetra.mea.model.greenDao.TasksHaveRoles;

import org.junit.Test;

public class GeofencingQueriesTest extends RunningApp {

    @Test
    public void nextGeofencesEndAtTheFirstOpenMilestoneAndTasksMatchRoleAndVehicle() {
        mPreferences.setCurrentConvention("7");
        DaoSession session = DatabaseController.getDaoSession();

        // route 1 of convention 7: visited start, waypoint, milestone, end; a geofence of another convention
        session.getGeofencesDao().insertInTx(
                new Geofences(1L, 1L, 7L, 1, true, null, null, "start", 50.0, 1.0, 1.0),
                new Geofences(4L, 1L, 7L, 4, false, null, null, "end", 50.0, 1.0, 1.0),
                new Geofences(3L, 1L, 7L, 3, false, null, null, "milestone", 50.0, 1.0, 1.0),
                new Geofences(2L, 1L, 7L, 2, false, null, null, "waypoint", 50.0, 1.0, 1.0),
                new Geofences(5L, 1L, 8L, 0, false, null, null, "waypoint", 50.0, 1.0, 1.0));
        // Geofence 1 is visited, 4 lies after milestone 3 and 5 belongs to convention 8, which
        // leaves 2 then 3.
        assertEquals(Arrays.asList(2L, 3L), ids(GeofencingQuries.INSTANCE.getNextGeofencesForRoute(1L)));

        // tasks of geofence 3: for role 5 and vehicle 9 only 11 and 12 (12 linked twice, once per role)
        session.getTasksDao().insertInTx(
                task(11L, 3L, 9L, 2), task(12L, 3L, 9L, 1), task(13L, 3L, 9L, 3), task(14L, 3L, 8L, 4), task(15L, 2L, 9L, 5));
        session.getTasksHaveRolesDao().insertInTx(
                new TasksHaveRoles(null, 11L, 5L), new TasksHaveRoles(null, 12L, 5L), new TasksHaveRoles(null, 12L, 6L),
                new TasksHaveRoles(null, 13L, 6L), new TasksHaveRoles(null, 14L, 5L), new TasksHaveRoles(null, 15L, 5L));
        // 13 has only role 6, 14 vehicle 8 and 15 geofence 2; 12 (position 1) precedes 11
        // (position 2) and appears once despite two role links.
        assertEquals(Arrays.asList(12L, 11L), ids(GeofencingQuries.INSTANCE.getTasksForGeofence(3L, 5L, 9L)));
    }

    private static Tasks task(Long id, Long geofenceId, Long vehicleId, int position) {
        // Only id, geofence, vehicle and position vary; every task belongs to convention 7.
        return new Tasks(id, geofenceId, 7L, vehicleId, position, "instruction", null, false, "t" + id, "", "");
    }

    private static List<Long> ids(List<?> rows) {
        List<Long> ids = new ArrayList<>();
        for (Object row : rows) {
            // Rows that are not Geofences are cast to Tasks, so any other row type throws
            // ClassCastException.
            ids.add(row instanceof Geofences ? ((Geofences) row).getId() : ((Tasks) row).getId());
        }
        return ids;
    }
}
