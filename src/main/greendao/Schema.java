/*
 * Declares every table of the app's greenDAO database as an entity of one generator schema, then
 * has the generator turn the schema into Java sources. Each entity except PersonListSync gets a
 * Long primary key named id. Links between tables are plain long columns ending in _id that the
 * app's own queries match, and only Poi declares a generated relation. Whether a table has a
 * convention_id column decides how OfflineDataController refreshes it: rows that have one are
 * deleted per convention and reinserted, and rows that have none are insert-or-replaced by id.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;

/**
 * The app's database schema. Run as a single-file program with greendao-generator 3.3.0 on the
 * class path: java Schema.java <outDir>. It writes the entities, DAOs, DaoMaster and DaoSession
 * of net.caldetra.mea.model.greenDao into outDir.
 */
public class Schema {

    public static void main(String[] args) throws Exception {
        // The generator class is fully qualified because this class is also named Schema. The
        // version 1 goes into the generated DaoMaster. Its DevOpenHelper, used by
        // DatabaseController, drops and recreates all tables when the database is upgraded, so
        // raising this number empties every table.
        org.greenrobot.greendao.generator.Schema schema =
                new org.greenrobot.greendao.generator.Schema(1, "net.caldetra.mea.model.greenDao");

        // geofencing test drive
        Entity routes = schema.addEntity("Routes");
        // addIdProperty adds the Long primary key id that load(id) and insertOrReplace match on.
        routes.addIdProperty();
        // Each property name becomes a constant of the generated Properties class, for example
        // convention_id as Convention_id, which OfflineDataController uses to delete a
        // convention's rows. Renaming a property here renames that constant.
        routes.addLongProperty("convention_id");
        // notNull makes the column NOT NULL, so every row must carry a value. Columns without it
        // may stay null.
        routes.addBooleanProperty("finished").notNull();
        routes.addStringProperty("info_title_short");
        routes.addStringProperty("info_title");
        routes.addStringProperty("info");

        Entity geofences = schema.addEntity("Geofences");
        geofences.addIdProperty();
        // routes_id holds the id of a Routes row. No relation is declared, so nothing checks that
        // the row exists.
        geofences.addLongProperty("routes_id");
        geofences.addLongProperty("convention_id");
        geofences.addIntProperty("position");
        geofences.addBooleanProperty("visited").notNull();
        geofences.addLongProperty("selected_role_id");
        geofences.addLongProperty("selected_vehicle_id");
        geofences.addStringProperty("type");
        geofences.addDoubleProperty("radius");
        geofences.addDoubleProperty("latitude");
        geofences.addDoubleProperty("longitude");

        Entity roles = schema.addEntity("Roles");
        roles.addIdProperty();
        roles.addLongProperty("convention_id");
        roles.addStringProperty("name");
        roles.addStringProperty("icon");
        roles.addBooleanProperty("tracking").notNull();

        Entity vehicles = schema.addEntity("Vehicles");
        vehicles.addIdProperty();
        vehicles.addStringProperty("name");
        vehicles.addStringProperty("image");
        vehicles.addStringProperty("info");

        // Unlike TasksHaveRoles, this join carries convention_id, so its rows are replaced per
        // convention, while the Vehicles rows themselves are insert-or-replaced by id.
        Entity vehiclesHaveRoles = schema.addEntity("VehiclesHaveRoles");
        vehiclesHaveRoles.addIdProperty();
        vehiclesHaveRoles.addLongProperty("vehicles_id");
        vehiclesHaveRoles.addLongProperty("roles_id");
        vehiclesHaveRoles.addLongProperty("convention_id");

        Entity tasks = schema.addEntity("Tasks");
        tasks.addIdProperty();
        tasks.addLongProperty("geofences_id");
        tasks.addLongProperty("convention_id");
        tasks.addLongProperty("vehicles_id");
        tasks.addIntProperty("position");
        tasks.addStringProperty("type");
        tasks.addLongProperty("reference_id");
        tasks.addBooleanProperty("done").notNull();
        tasks.addStringProperty("title");
        tasks.addStringProperty("info");
        tasks.addStringProperty("image");

        // Without a convention_id these rows are only insert-or-replaced by id, so a link that a
        // later package no longer contains is not deleted.
        Entity tasksHaveRoles = schema.addEntity("TasksHaveRoles");
        tasksHaveRoles.addIdProperty();
        tasksHaveRoles.addLongProperty("tasks_id");
        tasksHaveRoles.addLongProperty("roles_id");

        // beacons
        Entity beaconRegion = schema.addEntity("BeaconRegion");
        beaconRegion.addIdProperty();
        beaconRegion.addLongProperty("convention_id");
        // BeaconQueries.getRegion compares uuid case-insensitively, so the stored letter case does
        // not matter.
        beaconRegion.addStringProperty("uuid");
        beaconRegion.addIntProperty("major");
        beaconRegion.addIntProperty("minor");
        beaconRegion.addBooleanProperty("trackable").notNull();

        // type: BeaconTracking.Type name (ENTER or LEAVE)
        Entity contextHint = schema.addEntity("ContextHint");
        contextHint.addIdProperty();
        contextHint.addLongProperty("convention_id");
        contextHint.addLongProperty("beacon_region_id");
        contextHint.addStringProperty("type");
        contextHint.addStringProperty("teaser");
        contextHint.addStringProperty("target");
        contextHint.addBooleanProperty("sticky").notNull();
        contextHint.addLongProperty("last_access_ts");

        // near_distance: up to this distance (m) to its beacon region a product counts as near
        Entity product = schema.addEntity("Product");
        product.addIdProperty();
        product.addLongProperty("beacon_region_id");
        product.addFloatProperty("near_distance");
        product.addFloatProperty("distance");

        Entity notifications = schema.addEntity("Notifications");
        notifications.addIdProperty();
        notifications.addLongProperty("convention_id");
        // PushController turns this back into an eNotificationType with valueOf. That throws on
        // null and on any text other than BEACON, SYSTEM or WAYPOINT.
        notifications.addStringProperty("type");
        notifications.addLongProperty("unix_ts");
        notifications.addStringProperty("message");
        notifications.addStringProperty("link");
        notifications.addStringProperty("reference_id");

        // navigation and settings
        Entity whiteListEntry = schema.addEntity("WhiteListEntry");
        whiteListEntry.addIdProperty();
        whiteListEntry.addStringProperty("url");

        // convention_id null: a language of the global app
        Entity language = schema.addEntity("Language");
        language.addIdProperty();
        // ConfigController overwrites this column on every language row it stores, so whatever the
        // server sent here is replaced.
        language.addLongProperty("convention_id");
        language.addStringProperty("code");
        language.addStringProperty("name");

        Entity convention = schema.addEntity("Convention");
        convention.addIdProperty();
        // ConventionQueries.hasConventionAccess counts only rows where this is true.
        convention.addBooleanProperty("access").notNull();

        // key: the route key of the entry's deep link; reference_id: e.g. the group of a person_list
        Entity menuEntry = schema.addEntity("MenuEntry");
        menuEntry.addIdProperty();
        menuEntry.addLongProperty("convention_id");
        menuEntry.addStringProperty("key");
        menuEntry.addLongProperty("reference_id");
        menuEntry.addStringProperty("deeplink");
        menuEntry.addStringProperty("name");

        Entity locations = schema.addEntity("Locations");
        locations.addIdProperty();
        locations.addStringProperty("popup");
        locations.addStringProperty("link_target");

        Entity block = schema.addEntity("Block");
        block.addIdProperty();
        block.addLongProperty("convention_id");
        block.addLongProperty("event_id");

        Entity day = schema.addEntity("Day");
        day.addIdProperty();

        Entity customEvent = schema.addEntity("CustomEvent");
        customEvent.addIdProperty();
        customEvent.addLongProperty("dayId");

        Entity poiLayer = schema.addEntity("PoiLayer");
        poiLayer.addIdProperty();
        poiLayer.addLongProperty("convention_id");

        Entity poi = schema.addEntity("Poi");
        poi.addIdProperty();
        // getProperty returns the built Property, which addToOne needs as its foreign-key column.
        Property poiLayerId = poi.addLongProperty("poi_layer_id").getProperty();
        // Generates a to-one accessor on Poi that loads the PoiLayer whose id equals poi_layer_id.
        poi.addToOne(poiLayer, poiLayerId);

        Entity quiz = schema.addEntity("Quiz");
        quiz.addIdProperty();
        quiz.addStringProperty("name");
        quiz.addBooleanProperty("finished").notNull();

        Entity customPage = schema.addEntity("CustomPage");
        customPage.addIdProperty();
        customPage.addStringProperty("page_name");

        Entity voting = schema.addEntity("Voting");
        voting.addIdProperty();
        voting.addStringProperty("voting_name");
        voting.addBooleanProperty("send").notNull();

        // list_key: the key of a matchmaking list deep link
        Entity matchmakingGroup = schema.addEntity("MatchmakingGroup");
        matchmakingGroup.addIdProperty();
        matchmakingGroup.addLongProperty("convention_id");
        matchmakingGroup.addStringProperty("list_key");

        // persons and the time of the last person-list sync of each convention
        Entity person = schema.addEntity("Person");
        person.addIdProperty();
        person.addLongProperty("convention_id");
        person.addStringProperty("last_name");

        Entity personListSync = schema.addEntity("PersonListSync");
        // With no addIdProperty, convention_id is the primary key, so there is at most one row per
        // convention, and an insert-or-replace for the same convention overwrites its timestamp.
        personListSync.addLongProperty("convention_id").primaryKey();
        personListSync.addStringProperty("timestamp");

        // Run without an argument, reading args[0] throws ArrayIndexOutOfBoundsException before
        // anything is generated.
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
