package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cms.CmsServer;
import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaToggle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

/**
 * The settings, opened through their deep link inside a convention entered from the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final GlobalPreferences mPreferences = GlobalPreferences.getInstance();
    private CmsServer mCms;
    private ActivityController<MainActivity> mActivity;

    @Before
    public void startApp() throws Exception {
        mCms = new CmsServer(0, Paths.get("stubs/cms/data.json"));
        mCms.start();
        mPreferences.setServerUrl("http://127.0.0.1:" + mCms.getPort() + "/");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopServer() {
        mCms.stop();
    }

    private void enter(long conventionId) {
        EnterConventionHelper.INSTANCE.enterConvention(conventionId);
        await(() -> mPreferences.isConventionSync(conventionId));
    }

    private View openSettings() {
        mActivity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("meaapp://settings")));
        shadowOf(Looper.getMainLooper()).idle();
        return ViewController.getCurrentModal().getView();
    }

    private static void click(View settings, int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void eachSwitchStoresItsValueAndIBeaconRunsThroughPositioning() {
        enter(4711L);
        View settings = openSettings();

        click(settings, R.id.notificationLayout);
        assertFalse(mPreferences.getUserEnabledPush());
        click(settings, R.id.crashSwitch);
        assertTrue(mPreferences.getUserEnabledCrashReporting());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.trackingLayout).getVisibility());
        click(settings, R.id.trackingSwitch);
        assertTrue(mPreferences.getUserEnabledUsageTracking("4711"));

        // a phone with Bluetooth LE switched on, the location permission already granted
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Main main = (Main) app;

        MeaToggle iBeacon = settings.findViewById(R.id.iBeaconSwitch);
        click(settings, R.id.iBeaconSwitch);
        View positioning = ViewController.getCurrentModal().getView();
        click(positioning, R.id.positioningAllowButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(mPreferences.doesUserAllowBeacon());
        assertTrue(main.isBeaconControllerInit());
        assertTrue(iBeacon.isChecked());

        click(settings, R.id.iBeaconSwitch);
        assertFalse(main.isBeaconControllerInit());
    }

    @Test
    public void languagePickerOpensOnlyWithMoreThanOneLanguageAndANewOneReloadsTheConvention() {
        enter(4712L);
        View settings = openSettings();
        Dialog settingsDialog = ShadowDialog.getLatestDialog();
        click(settings, R.id.languageLayout);
        assertSame(settingsDialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, settings.findViewById(net.caldetra.mea.izb.R.id.arrowIcon).getVisibility());
        settingsDialog.findViewById(R.id.titlebarLeftButton).performClick();

        enter(4711L);
        settings = openSettings();
        assertEquals("Languages (2)", text(settings, R.id.languagesLabel));
        click(settings, R.id.languageLayout);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deutsch", picker.getListView().getAdapter().getItem(0));
        shadowOf(picker.getListView()).performItemClick(0);

        assertEquals("de", mPreferences.getCurrentLanguage());
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("global_preferences", Context.MODE_PRIVATE);
        assertEquals("-1L", stored.getString("menu_timestamp_4711", null));
        assertEquals("", stored.getString("notification_timestamp_4711", null));
        assertFalse(ViewController.getCurrentModal() instanceof SettingsFragment);
        await(() -> mPreferences.isConventionSync(4711L) && !mCms.getReceived(CmsServer.PUSH_REGISTRATIONS).isEmpty());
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
        assertEquals("1", text(settings, R.id.offlineVersion));
        click(settings, R.id.offlineVersionLayout);
        await(() -> text(settings, R.id.offlineVersion).equals(offline));

        assertEquals(config, text(settings, R.id.configVersion));
        assertEquals(View.GONE, settings.findViewById(R.id.reloadSpinner).getVisibility());
        assertEquals(2, DatabaseController.getDaoSession().getBeaconRegionDao().count());
        assertNotEquals(0, DatabaseController.getDaoSession().getPersonDao().count());
    }
}
