package net.caldetra.mea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import cms.CmsServer;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.MeaFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as its users run it: Main started, its server address pointed at the CMS stand-in (run
 * in-process on a free port with its data file), then MainActivity launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    protected final Main mApp = (Main) RuntimeEnvironment.getApplication();
    protected final GlobalPreferences mPreferences = GlobalPreferences.getInstance();
    protected CmsServer mCms;
    protected ActivityController<MainActivity> mActivity;

    @Before
    public void startApp() throws IOException {
        mCms = new CmsServer(0, Paths.get("stubs/cms/data.json"));
        mCms.start();
        mPreferences.setServerUrl("http://127.0.0.1:" + mCms.getPort() + "/");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup();
        // the start screen's loads end in this test, not after the server has stopped
        await(() -> DatabaseController.getDaoSession().getConventionDao().count() > 0);
    }

    @After
    public void stopServer() {
        mCms.stop();
        // the banner is kept in a static field, which outlives an app run in this JVM
        NotificationController.forceClose(NotificationConst.NotificationViewType.Both);
    }

    /** Enters the convention as the app does, syncing it from the CMS stand-in. */
    protected void enter(long conventionId) {
        EnterConventionHelper.INSTANCE.enterConvention(conventionId);
        await(() -> mPreferences.isConventionSync(conventionId));
    }

    /** Delivers the link to the running MainActivity as the system does. */
    protected MeaFragment open(String link) {
        mActivity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
        return ViewController.getCurrentFragment();
    }

    protected void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(mApp.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A phone with Bluetooth LE, switched on, and the location permission granted. */
    protected void bluetoothOn() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The Bluetooth radio changes its state, as the system broadcasts it. */
    protected void bluetoothState(int state) {
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's server calls and threads finish, running what they post to the main thread,
     * until done holds; fails after 30 s (a generous bound for a slow machine).
     */
    protected static void await(BooleanSupplier done) {
        long end = System.nanoTime() + 30_000_000_000L;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
