package net.caldetra.mea.view.fragments.geofencing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.OfflineDataController;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cms.CmsServer;
import kotlin.Unit;

/**
 * The test drive of convention 4711 as a user starts it: the app on the CMS stand-in, its offline
 * data (route 1 with its geofences, vehicles, roles and tasks) synced into the database.
 */
public abstract class GeofencingTestDrive {

    protected CmsServer mCms;
    protected ActivityController<MainActivity> mActivity;

    @Before
    public void startApp() throws Exception {
        mCms = new CmsServer(0, Paths.get("stubs/cms/data.json"));
        mCms.start();
        GlobalPreferences.getInstance().setServerUrl("http://127.0.0.1:" + mCms.getPort() + "/");
        GlobalPreferences.getInstance().setCurrentConvention("4711");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup();
        boolean[] synced = {false};
        OfflineDataController.INSTANCE.fetchOfflineData("4711", eLoadingType.VIEW, data -> {
            synced[0] = true;
            return Unit.INSTANCE;
        }, error -> Unit.INSTANCE);
        idleUntil(() -> synced[0]);
    }

    @After
    public void stopServer() {
        mCms.stop();
    }

    protected MeaFragment open(String link) {
        mActivity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        idle();
        return current();
    }

    protected static MeaFragment current() {
        return ViewController.getCurrentFragment();
    }

    protected static CurrentRouteModel route() {
        return GlobalPreferences.getInstance().getCurrentRoute();
    }

    protected <T extends View> T view(int id) {
        return current().requireView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The camera reads a QR code on the scanner screen; the device's media player knows the beep. */
    protected void scan(String text) {
        Uri beep = Uri.parse("android.resource://" + mActivity.get().getPackageName() + "/" + R.raw.beep);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity.get(), beep), new ShadowMediaPlayer.MediaInfo(150, 0));
        ((ScannerCameraFragment) current()).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's server calls finish, running what they post to the main thread. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }
}
