/*
 * Exercises the settings screen, which opens as a modal through its deep link after a convention
 * is entered. It checks each switch's stored preference, the iBeacon switch's path through the
 * positioning screen and the location permission, the language picker, and the offline-version
 * resync. The helpers open the settings and return the modal's view, click a view by id and let
 * the main looper run, and read a TextView's text. Tests then assert on preferences, the
 * application's beacon controller, or the requests received by the CMS server.
 */
package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Map;

import cms.CmsServer;
import net.caldetra.mea.R;
import net.caldetra.mea.RunningApp;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaToggle;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings, opened through their deep link inside a convention entered from the CMS stand-in.
 */
public class SettingsFragmentTest extends RunningApp {

    private View openSettings() {
        open("meaapp://settings");
        // The settings open as the current modal, not as the current fragment, so the view is
        // taken from getCurrentModal.
        return ViewController.getCurrentModal().getView();
    }

    private static void click(View settings, int id) {
        // idle after the click runs the work the click posted before the caller asserts.
        settings.findViewById(id).performClick();
        idle();
    }

    private static String text(View settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSwitchStoresItsValueAndIBeaconRunsThroughPositioning() {
        enter(4711L);
        View settings = openSettings();

        // Push is switched through its whole row rather than a switch id.
        click(settings, R.id.notificationLayout);
        assertFalse(mPreferences.getUserEnabledPush());
        click(settings, R.id.crashSwitch);
        assertTrue(mPreferences.getUserEnabledCrashReporting());
        // Once crash reporting is turned on, the tracking row is visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.trackingLayout).getVisibility());
        click(settings, R.id.trackingSwitch);
        assertTrue(mPreferences.getUserEnabledUsageTracking("4711"));

        // Bluetooth is turned on because the beacon controller here follows the Bluetooth state,
        // as the off and on steps below show.
        bluetoothOn();
        MeaToggle iBeacon = settings.findViewById(R.id.iBeaconSwitch);
        // Turning iBeacon on opens the positioning modal first, and only the allow button there
        // stores the consent.
        click(settings, R.id.iBeaconSwitch);
        View positioning = ViewController.getCurrentModal().getView();
        click(positioning, R.id.positioningAllowButton);
        // idleFor 1500 ms also runs delayed main-thread work that a plain idle would leave queued,
        // before the beacon controller is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(mPreferences.doesUserAllowBeacon());
        assertTrue(mApp.isBeaconControllerInit());
        assertTrue(iBeacon.isChecked());

        // the app started outside a convention; allowing beacons joined Main's Bluetooth receiver
        bluetoothState(BluetoothAdapter.STATE_OFF);
        await(() -> mApp.getBeaconController() == null);
        bluetoothState(BluetoothAdapter.STATE_ON);
        await(mApp::isBeaconControllerInit);

        // Turning the switch off again stops the controller and withdraws the stored consent.
        click(settings, R.id.iBeaconSwitch);
        assertFalse(mApp.isBeaconControllerInit());
        assertFalse(mPreferences.doesUserAllowBeacon());
    }

    @Test
    public void deniedLocationPermissionAllowsNoBeacons() {
        enter(4711L);
        View settings = openSettings();
        click(settings, R.id.iBeaconSwitch);
        click(ViewController.getCurrentModal().getView(), R.id.positioningAllowButton);
        // The allow button requests fine location, and the test answers that request itself with a
        // denial.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        mActivity.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // After the denial the positioning modal is closed, no consent is stored and no beacon
        // controller runs.
        assertFalse(ViewController.getCurrentModal() instanceof PositioningFragment);
        assertFalse(mPreferences.doesUserAllowBeacon());
        assertFalse(mApp.isBeaconControllerInit());
    }

    @Test
    public void languagePickerOpensOnlyWithMoreThanOneLanguageAndANewOneReloadsTheConvention() {
        // Convention 4712 has a single language, so tapping the row opens no picker. The latest
        // dialog is still the settings, and the row's arrow is hidden.
        enter(4712L);
        View settings = openSettings();
        Dialog settingsDialog = ShadowDialog.getLatestDialog();
        click(settings, R.id.languageLayout);
        assertSame(settingsDialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, settings.findViewById(R.id.arrowIcon).getVisibility());
        // The settings are closed through the title bar before the next convention is entered.
        settingsDialog.findViewById(R.id.titlebarLeftButton).performClick();

        enter(4711L);
        settings = openSettings();
        // Convention 4711 offers two languages, counted in the label, and its picker lists Deutsch
        // first.
        assertEquals("Languages (2)", text(settings, R.id.languagesLabel));
        click(settings, R.id.languageLayout);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deutsch", picker.getListView().getAdapter().getItem(0));
        shadowOf(picker.getListView()).performItemClick(0);

        // Picking Deutsch stores "de", closes the settings and resets the convention's stored menu
        // and notification timestamps, so the reload fetches them again.
        assertEquals("de", mPreferences.getCurrentLanguage());
        // The raw strings are read from the global_preferences file to see exactly what the
        // language change wrote.
        SharedPreferences stored = mApp.getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        assertEquals("-1L", stored.getString("menu_timestamp_4711", null));
        assertEquals("", stored.getString("notification_timestamp_4711", null));
        assertFalse(ViewController.getCurrentModal() instanceof SettingsFragment);
        // The reload completes, and the app registers for push again, sending the new language.
        await(() -> mPreferences.isConventionSync(4711L) && !mCms.getReceived(CmsServer.PUSH_REGISTRATIONS).isEmpty());
        // Localized strings now come from the German texts.
        assertEquals("Einstellungen", L.get(LKey.SETTINGS_NAV_ITEM_TITLE));
        Map<String, Object> registration = mCms.getReceived(CmsServer.PUSH_REGISTRATIONS).get(0);
        assertEquals("de", registration.get("language"));
    }

    @Test
    public void tappingTheOfflineVersionResyncsAndShowsTheNewVersions() {
        enter(4711L);
        String offline = String.valueOf(mPreferences.getVersionOffline());
        String config = String.valueOf(mPreferences.getVersionConfig());
        // the app's copy is behind the server's
        mPreferences.setVersionOffline(1L, "4711");
        mPreferences.setVersionConfig(1L, "4711");
        DatabaseController.getDaoSession().getBeaconRegionDao().deleteAll();
        DatabaseController.getDaoSession().getPersonDao().deleteAll();

        View settings = openSettings();
        // Before the resync the row shows the lowered offline version.
        assertEquals("1", text(settings, R.id.offlineVersion));
        click(settings, R.id.offlineVersionLayout);
        // Tapping the row starts a resync, and the label changes to the server's offline version
        // that was read before it was lowered.
        await(() -> text(settings, R.id.offlineVersion).equals(offline));

        assertEquals(config, text(settings, R.id.configVersion));
        // After the resync the spinner is hidden again and the deleted data is back: two beacon
        // regions and a nonzero number of persons.
        assertEquals(View.GONE, settings.findViewById(R.id.reloadSpinner).getVisibility());
        assertEquals(2, DatabaseController.getDaoSession().getBeaconRegionDao().count());
        assertNotEquals(0, DatabaseController.getDaoSession().getPersonDao().count());
    }
}
