/*
 * Connects the AltBeacon library to the app's beacon data. The constructor checks BLE support, the
 * beacon preference, permissions and adapter state. It then registers parsers, builds library
 * regions from the stored BeaconRegion rows, hands them to a RegionBootstrap and binds to the
 * beacon service. Once the service connects, ranging results update product distances and feed the
 * ranging callback and, when enabled, the location map. Region entry and exit pass through the
 * static enteredRegionList gate, start or stop ranging, notify listeners, post or remove hint
 * notifications and send tracking requests.
 */
package net.caldetra.mea.controll;

import android.Manifest.permission;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.BeaconQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.database.customQueries.ProductQueries;
import net.caldetra.mea.interfaces.BeaconRegionListener;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.refac.beacon.BeaconTracking;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.network.core.PCall;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ProductsFragment;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the library's consumer and monitor notifier and as a BeaconRegionListener that
 * relays region events to its own registered listeners.
 */
public class BeaconController implements BootstrapNotifier, BeaconConsumer, MonitorNotifier, BeaconRegionListener {

    private static final String TAG = BeaconController.class.getSimpleName();

    /**
     * Both layouts are registered in finishBeaconManagerInitialization, the iBeacon layout first.
     */
    private static final String ALT_BEACON_LAYOUT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    public static final int BEACON_STATE_OFF = 14;
    public static final int BEACON_STATE_ON = 13;
    public static final String EXTRA_STATE = "net.caldetra.mea.beaconExtraState";
    public static final String ACTION_BEACON_STATE_CHANGED = "net.caldetra.mea.beaconStateChanged";

    private BeaconManager beaconManager;
    private BackgroundPowerSaver backgroundPowerSaver;
    private RegionBootstrap regionBootstrap;
    private Context context;
    /**
     * Listeners that receive onEnter, onExit and onInvalidRegion from this controller; add and
     * remove lock on this list and skip duplicates.
     */
    private final List<BeaconRegionListener> regionListeners = new ArrayList<>();
    private boolean initialized = false;

    /**
     * Rebuilt from the database by loadRegions and passed to the RegionBootstrap, each Region
     * keyed by the stored region id as a string.
     */
    private List<Region> loadedRegions = new ArrayList<>();

    /**
     * Static and keyed by BeaconRegion database id, so every controller instance shares it; true
     * means inside, and false or missing means outside. Enter and exit handlers use it to ignore
     * repeated events, and it is cleared on init, unbind, disable and reload.
     */
    private static Map<Long, Boolean> enteredRegionList = new HashMap<>();
    /**
     * Maps a beacon's first identifier to the smallest distance seen while location tracking is
     * on.
     */
    private Map<String, Double> beaconLocationList = new HashMap<>();
    private ProductsFragment.RangingCallback rangingCallback;
    /**
     * Only while true does the range notifier copy results into beaconLocationList.
     */
    private boolean locationTracking = false;
    private boolean ignoreCoolDown = false;

    //region Initialization
    public BeaconController(Context c) {
        context = c;
        // When BLE, the preference, the permissions or the adapter are not usable, beaconManager
        // stays null and no binding happens.
        initBeaconManager();
    }

    //region Beacon scanning intervals
    public void quickScan() {
        // Background cycle of 500 ms scanning plus 300 ms pause, so about one result every 800 ms;
        // updateScanPeriods can throw, which is only logged.
        beaconManager.setBackgroundBetweenScanPeriod(300l);
        beaconManager.setBackgroundScanPeriod(500l);
        try {
            beaconManager.updateScanPeriods();
        } catch (Exception e) {
            Log.ex(e);
        }
    }

    public void slowScan() {
        // Background cycle of 1000 ms scanning plus 3000 ms pause, about one result every 4 s.
        beaconManager.setBackgroundBetweenScanPeriod(3000l);
        beaconManager.setBackgroundScanPeriod(1000l);
        try {
            beaconManager.updateScanPeriods();
        } catch (Exception e) {
            Log.ex(e);
        }
    }

    /**
     * Is called after the beacon service has connected
     */
    public void scan() {
        // Default background cycle used after connection: 2000 ms scanning plus 1000 ms pause,
        // about every 3 s.
        beaconManager.setBackgroundBetweenScanPeriod(1000l);
        beaconManager.setBackgroundScanPeriod(2000l);
        try {
            beaconManager.updateScanPeriods();
        } catch (Exception e) {
            Log.ex(e);
        }
    }

    /**
     * Sets up the beacon manager if beacons are enabled and bluetooth is usable
     */
    private void initBeaconManager() {

        // Without the BLE feature nothing is set up, not even the power saver.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }

        GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

        // Every condition must hold to start tracking: beacons enabled in preferences, both
        // Bluetooth permissions, fine or coarse location, an adapter present and switched on. The
        // adapter null check comes before isEnabled, so the short-circuit keeps the call safe.
        boolean notInitializeBeaconTracking = !(
                globalPreferences.isBeaconEnabled()
                        && hasBluetoothPermissions()
                        && hasLocationPermissions()
                        && isBluetoothAvailable()
                        && BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The flag is negated, so finishing only runs when all conditions above are met.
        if (!notInitializeBeaconTracking) {
            finishBeaconManagerInitialization();
        }

        // Created whenever BLE exists, even if tracking was not started.
        backgroundPowerSaver = new BackgroundPowerSaver(context);
    }
    //endregion

    //region Controller Handling
    private void finishBeaconManagerInitialization() {
        // The manager is fetched once per controller; later calls reuse it and only redo parsers,
        // regions and binding.
        if (beaconManager == null) {
            BeaconManager.setDebug(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                BeaconManager.setAndroidLScanningDisabled(true);
            } else {
                BeaconManager.setAndroidLScanningDisabled(true);
            }

            // Uses the application from Controller rather than the constructor context, matching
            // the BeaconConsumer methods below.
            beaconManager = BeaconManager.getInstanceForApplication(Controller.getInstance().getCurrentApplication());

        }

        // clears remembered ranged regions
        enteredRegionList.clear();

        // The manager is a per-application singleton, so clearing first leaves exactly these two
        // parsers and avoids duplicates from earlier setup.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(IBEACON_LAYOUT));
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(ALT_BEACON_LAYOUT));

        // Regions must be loaded and the bootstrap built before bind, so monitoring has its region
        // list when the service connects.
        loadRegions();

        // binds this consumer to the beacon service
        beaconManager.bind(this);
    }

    /**
     * Safe to call when tracking never started: a null manager or an unbound consumer does
     * nothing.
     */
    public void unbind() {

        if (beaconManager == null) {
            return;
        }

        // The entry gate is cleared only after a successful unbind, so after rebinding regions the
        // device is still inside produce fresh enter events.
        if (beaconManager.isBound(this)) {
            try {
                beaconManager.unbind(this);

                // clears remembered ranged regions
                enteredRegionList.clear();
            } catch (Exception e) {
                Log.ee(TAG, "cannot unbind beacon consumer from beacon manager");
                Log.ex(e);
            }
        }
    }

    //endregion

    //region Beacon Consumer Handling
    @Override
    public void onBeaconServiceConnect() {
        // initialized becomes true only here, once the service is connected; disable and the test
        // methods depend on it.
        initialized = true;
        scan();

        try {
            beaconManager.addRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                    // True if any product distance update reports nearness. For three beacons
                    // whose updates return false, true, false, the callback gets true.
                    boolean wasNear = false;
                    for (Beacon beacon : collection) {

                        // The lookup passes the third identifier before the second, the reverse of
                        // how loadRegions builds a Region from major then minor.
                        BeaconRegion cBeaconRegion = BeaconQueries.getInstance().getRegion(
                                beacon.getId1().toString(),
                                beacon.getId3().toInt(),
                                beacon.getId2().toInt());

                        // After the first true result the remaining beacons are still written, but
                        // their return value no longer matters.
                        if (!wasNear) {
                            wasNear = ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(cBeaconRegion.getId(), (float) beacon.getDistance());
                        } else {
                            ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(cBeaconRegion.getId(), (float) beacon.getDistance());
                        }
                    }

                    // Runs even for an empty collection, then reporting false.
                    if (rangingCallback != null) {
                        rangingCallback.callback(wasNear);
                    }

                    if (locationTracking) {
                        addToLocationList(collection);
                    }
                }
            });

            // The monitor notifier is added alongside the RegionBootstrap, so enter and exit can
            // arrive more than once; the enteredRegionList gate absorbs the repeats.
            beaconManager.addMonitorNotifier(this);

        } catch (Exception e) {
            Log.ee(TAG,"addRangeNotifier RemoteException");
            Log.ex(e);
        }

    }

    @Override
    public Context getApplicationContext() {
        // Binding and unbinding go through the application context, so the service connection is
        // not tied to an activity's lifetime.
        return Controller.getInstance().getCurrentApplication();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        Controller.getInstance().getCurrentApplication().unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return Controller.getInstance().getCurrentApplication().bindService(intent, serviceConnection, flags);
    }
    //endregion

    //region Checks
    private boolean hasBluetoothPermissions() {
        PackageManager pm = context.getPackageManager();
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted.
        return pm.checkPermission(permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission(permission.BLUETOOTH_ADMIN, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermissions() {
        PackageManager pm = context.getPackageManager();
        // Either location permission is enough.
        return pm.checkPermission(permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                || pm.checkPermission(permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
    //endregion

    //region Enable / Disable Controller
    public void disable() {

        // Does nothing unless the service has connected; it does not unbind the manager.
        if (!initialized) {
            return;
        }

        initialized = false;

        if (regionBootstrap != null) {
            // Stops the bootstrap's region monitoring; the bootstrap object is kept and replaced
            // on the next loadRegions.
            regionBootstrap.disable();
        }

        // clears remembered ranged regions
        enteredRegionList.clear();

        // Dropping the callback stops ranging results reaching the products screen until it sets
        // one again.
        rangingCallback = null;

    }

    /**
     * Reloads all regions to monitor, e.g. when new regions were added while the application is alive.
     */
    public void reloadBootstraps() {
        // Runs on the UI thread; the old bootstrap is disabled and the gate cleared before new
        // regions are loaded, so regions still in range report entry again.
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (regionBootstrap != null) {
                    regionBootstrap.disable();
                }

                enteredRegionList.clear();

                loadRegions();
            }
        });
    }

    //endregion

    private void loadRegions() {
        // Rebuilt from scratch so removed database regions are not monitored again.
        loadedRegions.clear();
        for (BeaconRegion region : BeaconQueries.getInstance().getAllRegions()) {
            Integer major = region.getMajor();
            Integer minor = region.getMinor();
            // Region id is the database id as a string, and major and minor become the second and
            // third identifiers.
            Region cRegion = new Region(
                    String.valueOf(region.getId()),
                    Identifier.parse(region.getUuid()),
                    Identifier.fromInt(major),
                    Identifier.fromInt(minor));
            loadedRegions.add(cRegion);
        }

        // With no regions, no new bootstrap is created, leaving regionBootstrap as it was.
        if (loadedRegions.size() > 0) {
            regionBootstrap = new RegionBootstrap(this, loadedRegions);
        }
    }

    //region BeaconRegionListener Handling
    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        // Only logged; the enter and exit handlers drive all behaviour.
        Log.w(TAG, "### didDetermineStateForRegion - region: " + region.getUniqueId() + " state: "+state);
    }

    @Override
    public void didEnterRegion(Region enteredRegion) {
        // Maps the library region back to its database row by UUID and the identifiers, in the
        // same argument order as the range notifier.
        BeaconRegion beaconRegion = BeaconQueries.getInstance().getRegion(
                enteredRegion.getId1().toString(),
                enteredRegion.getId3().toInt(),
                enteredRegion.getId2().toInt());

        // An entry already recorded as true means this region was handled, so duplicate events
        // from the bootstrap and monitor notifier stop here.
        if (enteredRegionList.get(beaconRegion.getId()) != null && enteredRegionList.get(beaconRegion.getId())) {
            return;
        }

        // Marked before ranging and notifications so a re-entrant enter event is also ignored.
        enteredRegionList.put(beaconRegion.getId(), true);

        try {
            // Ranging runs only between entry and exit; a failure is logged and the enter handling
            // continues.
            beaconManager.startRangingBeaconsInRegion(enteredRegion);
        } catch (RemoteException e) {
            Log.ex(e);
        }

        onEnter(enteredRegion);

        // Enter hints are posted first, then any non-sticky leave notifications for the same
        // region are withdrawn, so only the current state shows.
        prepareNotifications(beaconRegion, BeaconTracking.Type.ENTER);

        removeNotification(beaconRegion, BeaconTracking.Type.LEAVE);

        // The server is told only about regions flagged trackable.
        if (beaconRegion.getTrackable()) {
            sendTrackingRequest(beaconRegion, BeaconTracking.Type.ENTER);
        }
    }

    @Override
    public void didExitRegion(Region leftRegion) {
        BeaconRegion beaconRegion = BeaconQueries.getInstance().getRegion(
                leftRegion.getId1().toString(),
                leftRegion.getId3().toInt(),
                leftRegion.getId2().toInt());

        // An exit without a recorded entry is ignored, which also covers regions seen for the
        // first time after a reset.
        if (enteredRegionList.get(beaconRegion.getId()) == null || !enteredRegionList.get(beaconRegion.getId())) {
            return;
        }

        // Set to false rather than removed, so a later enter passes the gate again.
        enteredRegionList.put(beaconRegion.getId(), false);

        try {
            beaconManager.stopRangingBeaconsInRegion(leftRegion);
        } catch (RemoteException e) {
            Log.ex(e);
        }

        onExit(leftRegion);

        // A null distance clears the products' distance for this region.
        ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(beaconRegion.getId(), null);

        prepareNotifications(beaconRegion, BeaconTracking.Type.LEAVE);

        removeNotification(beaconRegion, BeaconTracking.Type.ENTER);

        if (beaconRegion.getTrackable()) {
            sendTrackingRequest(beaconRegion, BeaconTracking.Type.LEAVE);
        }

        // After exit the callback always gets true, unlike ranging, which passes the computed
        // nearness.
        if (rangingCallback != null) {
            rangingCallback.callback(true);
        }
    }
    //endregion


    //region beacon notification handling
    private void prepareNotifications(BeaconRegion beaconRegion, BeaconTracking.Type beaconTrackingType) {

        // Hints come from the database filtered by region and by ENTER or LEAVE; an empty list
        // posts nothing.
        List<ContextHint> hintList = BeaconQueries.getInstance().getRegionContextHints(beaconRegion.getId(), beaconTrackingType);

        // One PushData instance is overwritten for each hint before being stored and shown.
        PushData beaconNotification = new PushData(NotificationConst.eNotificationType.BEACON);
        for (ContextHint hint : hintList) {
            // Each hint's last access time is set to now and written back with insertOrReplace
            // before the notification is built.
            hint.setLast_access_ts(System.currentTimeMillis());
            DatabaseController.getDaoSession().getContextHintDao().insertOrReplace(hint); // update hint last_access_ts

            beaconNotification.mReferenceId = String.valueOf(hint.getId());
            beaconNotification.mConventionId = hint.getConvention_id();
            beaconNotification.mMessage = hint.getTeaser();

            // detect custom scheme
            if (hint.getTarget().contains(context.getResources().getString(R.string.custom_schema))) {
                beaconNotification.mLink = hint.getTarget().split("://")[1];
            } else {
                beaconNotification.mLink = hint.getTarget();
            }

            try {
                JSONObject customData = new JSONObject();
                customData.put("beacon_state", beaconTrackingType.name());
                customData.put("beacon_hint_id", hint.getId());
                beaconNotification.mExtraPushDataJson = customData;
            } catch (JSONException e) {
                Log.ex(e);
            }

            NotificationQueries.getInstance().insertTempNotification(beaconNotification);

            // A system notification is shown when the app is in the background or the screen is
            // locked; otherwise a broadcast with the same ids lets the running app handle it.
            if (!Utils.isInForeground(context) || Utils.isScreenLocked(context)) {
                MeaSystemNotificationManager.displayBeaconNotification(beaconNotification.mReferenceId, beaconNotification.mConventionId, hint.getId(), beaconTrackingType, beaconNotification.mMessage, getApplicationContext());
            } else {
                final Intent pushIntent = new Intent(IntentDefinitions.Push.ACTION);
                pushIntent.putExtra("push_id", beaconNotification.mReferenceId);
                pushIntent.putExtra("convention_id", beaconNotification.mConventionId);
                pushIntent.putExtra("beacon_state", beaconTrackingType.name());
                pushIntent.putExtra("beacon_hint_id", hint.getId());
                pushIntent.putExtra("type", NotificationConst.eNotificationType.BEACON.name());
                context.sendBroadcast(pushIntent);
            }
        }
    }

    private void sendTrackingRequest(final BeaconRegion beaconRegion, BeaconTracking.Type type) {
        BeaconTracking beaconTracking = new BeaconTracking(beaconRegion.getUuid(), type);

        // A logged-in user is identified by the session identifier; otherwise the device UUID from
        // global preferences is sent.
        String token = UserManager.INSTANCE.isLoggedIn() ? UserPreferences.INSTANCE.getSessionIdentifier() : GlobalPreferences.getInstance().getUUID();

        beaconTracking.setToken(token);

        new PCall<>(
                NetworkController.INSTANCE.getApi().trackBeacon(
                        beaconTracking,
                        String.valueOf(beaconRegion.getConvention_id())
                )
        ).enqueue(false);
    }

    /**
     * Static so it can be called without a controller; it removes only the system notifications of
     * the hints for that region and state.
     */
    public static void removeNotification(BeaconRegion beaconRegion, BeaconTracking.Type beaconState) {

        List<ContextHint> hintList = BeaconQueries.getInstance().getRegionContextHints(beaconRegion.getId(), beaconState);

        for (ContextHint hint : hintList) {
            // Sticky hints keep their notification even after the opposite event.
            if (!hint.getSticky()) {
                MeaSystemNotificationManager.removeBeaconNotification(hint.getId());
            }
        }
    }

    //endregion

    //region distance tracking

    /**
     * Activates a map to save every found beacon from now until deactivateBeaconTrackingForLocations is called.
     * The list is stored inside beaconLocationList.
     */
    public void activateBeaconTrackingForLocations() {
        // Clears the map in place, so any map reference obtained earlier from getLocationBeacons
        // is emptied too.
        locationTracking = true;
        beaconLocationList.clear();
    }

    /**
     * Deactivates the save in beaconLocationList.
     * To receive the list, getLocationBeacons must be called
     */
    public void deactivateBeaconTrackingForLocations() {
        locationTracking = false;
    }

    /**
     * Returns the live map, not a copy; it keeps changing while tracking is active.
     */
    public Map<String, Double> getLocationBeacons() {
        return beaconLocationList;
    }

    private void addToLocationList(Collection<Beacon> beacons) {
        for (Beacon beacon : beacons) {
            // Keyed by first identifier only, so beacons sharing a UUID but differing in major or
            // minor merge into one entry.
            if (!beaconLocationList.containsKey(beacon.getId1().toString())) {
                beaconLocationList.put(beacon.getId1().toString(), beacon.getDistance());
            } else {
                // Keeps the smallest distance: readings of 2.5 then 1.2 then 3.0 leave 1.2.
                if (beaconLocationList.get(beacon.getId1().toString()) > beacon.getDistance()) {
                    beaconLocationList.put(beacon.getId1().toString(), beacon.getDistance());
                }
            }
        }
    }

    //endregion

    //region Getters & Setters
    public void addRegionListener(BeaconRegionListener regionListener) {
        // Adding the same listener twice leaves one entry.
        synchronized (regionListeners) {
            if (!regionListeners.contains(regionListener)) {
                regionListeners.add(regionListener);
            }
        }
    }

    public void removeRegionListener(BeaconRegionListener regionListener) {
        synchronized (regionListeners) {
            if (regionListeners.contains(regionListener)) {
                regionListeners.remove(regionListener);
            }
        }
    }

    @Override
    public void onEnter(Region region) {
        // Called from didEnterRegion after ranging starts and before notifications are posted.
        for (BeaconRegionListener listener : regionListeners) {
            listener.onEnter(region);
        }
    }

    @Override
    public void onExit(Region region) {
        for (BeaconRegionListener listener : regionListeners) {
            listener.onExit(region);
        }
    }

    @Override
    public void onInvalidRegion(Region region) {
        for (BeaconRegionListener listener : regionListeners) {
            listener.onInvalidRegion(region);
        }
    }

    /**
     * Called with the nearness flag from ranging and with true after each exit; disable resets it
     * to null.
     */
    public void setRangingCallback(ProductsFragment.RangingCallback callback) {
        this.rangingCallback = callback;
    }

    public ProductsFragment.RangingCallback getRangingCallback() {
        return rangingCallback;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the shared static map itself, so callers see and can change the live entry state.
     */
    public static Map<Long, Boolean> getEnteredRegionsList() {
        return enteredRegionList;
    }
    //endregion

    //region test Methods
    /**
     * Calls didEnter with given region via beaconregion
     */

    public int testEntered(BeaconRegion beaconRegion, boolean ignoreCoolDown) {

        // Returns 0 without doing anything before the service connects, otherwise 1.
        if (!initialized) {
            return 0;
        }

        this.ignoreCoolDown = ignoreCoolDown;

        Integer major = beaconRegion.getMajor();
        Integer minor = beaconRegion.getMinor();
        // Built exactly like loadRegions so the lookup in didEnterRegion finds the same database
        // row.
        Region cRegion = new Region(
                String.valueOf(beaconRegion.getId()),
                Identifier.parse(beaconRegion.getUuid()),
                Identifier.fromInt(major),
                Identifier.fromInt(minor));

        // Goes through the normal gate, so a second call without an exit in between returns 1 but
        // changes nothing.
        this.didEnterRegion(cRegion);
        this.ignoreCoolDown = false;

        return 1;
    }

    public int testExit(BeaconRegion beaconRegion, boolean ignoreCoolDown) {

        if (!initialized) {
            return 0;
        }

        this.ignoreCoolDown = ignoreCoolDown;

        Integer major = beaconRegion.getMajor();
        Integer minor = beaconRegion.getMinor();
        Region cRegion = new Region(
                String.valueOf(beaconRegion.getId()),
                Identifier.parse(beaconRegion.getUuid()),
                Identifier.fromInt(major),
                Identifier.fromInt(minor));

        this.didExitRegion(cRegion);
        this.ignoreCoolDown = false;

        // Returns -1 when the exit was run, 0 when not initialized.
        return -1;
    }

    //endregion

}
