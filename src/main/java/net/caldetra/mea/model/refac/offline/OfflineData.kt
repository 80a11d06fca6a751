package net.caldetra.mea.model.refac.offline

import net.caldetra.mea.model.greenDao.BeaconRegion
import net.caldetra.mea.model.greenDao.Block
import net.caldetra.mea.model.greenDao.ContextHint
import net.caldetra.mea.model.greenDao.CustomPage
import net.caldetra.mea.model.greenDao.Day
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.Locations
import net.caldetra.mea.model.greenDao.MatchmakingGroup
import net.caldetra.mea.model.greenDao.MenuEntry
import net.caldetra.mea.model.greenDao.Poi
import net.caldetra.mea.model.greenDao.PoiLayer
import net.caldetra.mea.model.greenDao.Product
import net.caldetra.mea.model.greenDao.Quiz
import net.caldetra.mea.model.greenDao.Roles
import net.caldetra.mea.model.greenDao.Routes
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.model.greenDao.TasksHaveRoles
import net.caldetra.mea.model.greenDao.Vehicles
import net.caldetra.mea.model.greenDao.VehiclesHaveRoles
import net.caldetra.mea.model.greenDao.Voting
import net.caldetra.mea.model.greenDao.WhiteListEntry

/** A convention's offline data package: the database rows the app reads, as the server sends them. */
class OfflineData(
        val routes: List<Routes> = emptyList(),
        val geofences: List<Geofences> = emptyList(),
        val roles: List<Roles> = emptyList(),
        val vehicles: List<Vehicles> = emptyList(),
        val vehiclesHaveRoles: List<VehiclesHaveRoles> = emptyList(),
        val tasks: List<Tasks> = emptyList(),
        val tasksHaveRoles: List<TasksHaveRoles> = emptyList(),
        val beaconRegions: List<BeaconRegion> = emptyList(),
        val contextHints: List<ContextHint> = emptyList(),
        val products: List<Product> = emptyList(),
        val whiteList: List<WhiteListEntry> = emptyList(),
        val menu: List<MenuEntry> = emptyList(),
        val locations: List<Locations> = emptyList(),
        val days: List<Day> = emptyList(),
        val blocks: List<Block> = emptyList(),
        val poiLayers: List<PoiLayer> = emptyList(),
        val pois: List<Poi> = emptyList(),
        val quizzes: List<Quiz> = emptyList(),
        val customPages: List<CustomPage> = emptyList(),
        val votings: List<Voting> = emptyList(),
        val matchmakingGroups: List<MatchmakingGroup> = emptyList()
)
