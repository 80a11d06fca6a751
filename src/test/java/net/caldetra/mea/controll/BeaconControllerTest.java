/*
 * Tests BeaconController on the running app: each test first enters convention 4711, turns
 * Bluetooth on, allows beacons and runs Main.onCreate again so the app builds its controller.
 * Tests then drive it through its testEntered and testExit methods, or call the AltBeacon
 * library's registered monitoring and ranging notifiers directly. They check posted notifications,
 * broadcasts, product distances in the database, and the tracking requests the local CmsServer
 * received. Helpers read regions and product distances straight from the DAO session.
 */
package net.caldetra.mea.controll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cms.CmsServer;
import net.caldetra.mea.RunningApp;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.database.customQueries.ProductQueries;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.view.fragments.ScheduleFragment;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Beacons of convention 4711 (regions 201 trackable and 202, hints, products as its offline data
 * stores them), on a phone with Bluetooth LE on; the library's callbacks stand in for the radio.
 */
public class BeaconControllerTest extends RunningApp {

    /**
     * Every beacon built by beacon() carries this UUID with major 100, and tracking requests must
     * report it.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private BeaconController mBeacons;

    @Before
    public void startBeacons() {
        enter(4711L);
        // the user allowed beacons; the app starts again on a phone with Bluetooth on
        bluetoothOn();
        mPreferences.setUserAllowBeacon(true);
        // Run again after the settings above so the app's start sees them; isBeaconControllerInit
        // confirms a controller was built.
        mApp.onCreate();
        mBeacons = mApp.getBeaconController();
        assertTrue(mApp.isBeaconControllerInit());
    }

    private static BeaconRegion region(long id) {
        return DatabaseController.getDaoSession().getBeaconRegionDao().load(id);
    }

    private static Float distance(long productId) {
        return DatabaseController.getDaoSession().getProductDao().load(productId).getDistance();
    }

    /**
     * Reads the notifications the app currently has posted through the shadowed
     * NotificationManager.
     */
    private List<Notification> notifications() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        return manager.getAllNotifications();
    }

    private List<Map<String, Object>> tracked() {
        return mCms.getReceived(CmsServer.BEACON_TRACKING);
    }

    /**
     * Each registered ranging notifier receives the whole list as one ranging result; the region
     * passed only carries the name "4711" and no identifiers.
     */
    private void range(Beacon... beacons) {
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(mApp).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("4711", null, null, null));
        }
    }

    private static Beacon beacon(int minor, int rssi) {
        // The tx power is fixed, so with the distance calculator set in the ranging test a
        // beacon's distance depends on its rssi alone.
        return new Beacon.Builder().setId1(UUID).setId2("100").setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
    }

    @Test
    public void enterAndExitShowTheRegionsHintsTrackItAndClearProductDistances() {
        // In the background an entered region's hint is posted as a system notification; once in
        // the foreground no notification appears and the hint is broadcast instead.
        setForeground(false);
        mBeacons.testEntered(region(201), false);
        assertEquals(1, notifications().size());
        assertEquals("Welcome to hall A: the charging lounge is on your left.", shadowOf(notifications().get(0)).getContentText());
        // each tracking request is awaited before the next is sent, as they may overtake each other
        await(() -> tracked().size() == 1);

        // A distance is written first so the exit can be seen clearing it: product 401 ends with
        // null.
        ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(201L, 1f);
        mBeacons.testExit(region(201), false);
        // Still one notification: the exit text has replaced the welcome text rather than adding a
        // second.
        assertEquals(1, notifications().size());
        assertEquals("Thanks for visiting hall A.", shadowOf(notifications().get(0)).getContentText());
        assertNull(distance(401));
        await(() -> tracked().size() == 2);

        setForeground(true);
        mBeacons.testEntered(region(201), false);
        assertTrue(notifications().isEmpty());
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast sent is the hint, with hint id 301 and state ENTER.
        Intent hint = broadcasts.get(broadcasts.size() - 1);
        assertEquals(IntentDefinitions.Push.ACTION, hint.getAction());
        assertEquals(301L, hint.getLongExtra("beacon_hint_id", 0));
        assertEquals("ENTER", hint.getStringExtra("beacon_state"));

        mBeacons.testEntered(region(202), false);
        // Waits for at least three, then asserts exactly three, so an extra request fails the test
        // instead of being ignored.
        await(() -> tracked().size() >= 3);
        List<Map<String, Object>> tracked = tracked();
        assertEquals(3, tracked.size());
        assertEquals(Arrays.asList("ENTER", "LEAVE", "ENTER"), Arrays.asList(tracked.get(0).get("type"), tracked.get(1).get("type"), tracked.get(2).get("type")));
        assertEquals(UUID, tracked.get(0).get("uuid"));
        assertEquals(mPreferences.getUUID(), tracked.get(0).get("token"));
        assertEquals(4711L, tracked.get(0).get("conventionId"));
    }

    @Test
    public void regionEnteredInTheForegroundShowsItsHintInTheAppWithItsLink() {
        setForeground(true);
        BeaconRegion hall = region(201);
        // Built from region 201's stored uuid, major and minor, as the library would report the
        // region to each monitoring notifier.
        Region entered = new Region("201", Identifier.parse(hall.getUuid()), Identifier.fromInt(hall.getMajor()), Identifier.fromInt(hall.getMinor()));
        for (MonitorNotifier notifier : BeaconManager.getInstanceForApplication(mApp).getMonitoringNotifiers()) {
            notifier.didEnterRegion(entered);
        }
        // Runs what the notifiers posted to the main thread, so the banner dialog is shown before
        // it is checked.
        idle();

        AlertDialog banner = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertEquals("Welcome to hall A: the charging lounge is on your left.", ((TextView) banner.findViewById(android.R.id.message)).getText().toString());
        // Tapping the positive button follows the hint's link, which must open the schedule.
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ViewController.getCurrentFragment() instanceof ScheduleFragment);
    }

    @Test
    public void rangingWritesProductDistancesAndKeepsTheNearestPerUuidWhileLocationTracking() {
        // With distance = -rssi / 10, an rssi of -32 gives 3.2 m and -15 gives 1.5 m.
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10);
        boolean[] near = {false};
        mBeacons.setRangingCallback(isNear -> near[0] = isNear);
        mBeacons.activateBeaconTrackingForLocations();

        // Beacons with minor 1 and 2 set the distances of products 401 and 402; the nearest, 1.5,
        // is kept for the UUID and the callback reports near.
        range(beacon(1, -32), beacon(2, -15));
        assertEquals(3.2f, distance(401), 0.001f);
        assertEquals(1.5f, distance(402), 0.001f);
        assertTrue(near[0]);
        assertEquals(1.5, mBeacons.getLocationBeacons().get(UUID), 0.001);

        // Only a farther beacon (4.0 m) is ranged: near turns false, but the kept nearest value
        // for the UUID stays 1.5.
        range(beacon(1, -40));
        assertFalse(near[0]);
        assertEquals(1.5, mBeacons.getLocationBeacons().get(UUID), 0.001);
        mBeacons.deactivateBeaconTrackingForLocations();
        // After deactivation even a nearer beacon (0.5 m) leaves the kept value at 1.5.
        range(beacon(1, -5));
        assertEquals(1.5, mBeacons.getLocationBeacons().get(UUID), 0.001);
    }

    @Test
    public void bluetoothOffReleasesTheControllerAndOnStartsItAgainAndAnnouncesIt() {
        // Starts at -1, so both a missing broadcast and a missing extra differ from STATE_ON.
        int[] announced = {-1};
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getIntExtra(BeaconController.EXTRA_STATE, -1);
            }
        }, new IntentFilter(BeaconController.ACTION_BEACON_STATE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        bluetoothState(BluetoothAdapter.STATE_OFF);
        // Switching Bluetooth off must release the controller; switching it on builds a new one
        // and broadcasts the new state.
        await(() -> mApp.getBeaconController() == null);
        bluetoothState(BluetoothAdapter.STATE_ON);
        await(mApp::isBeaconControllerInit);
        await(() -> announced[0] == BluetoothAdapter.STATE_ON);
    }
}
