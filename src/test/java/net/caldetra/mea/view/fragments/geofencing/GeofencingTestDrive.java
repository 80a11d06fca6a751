package net.caldetra.mea.view.fragments.geofencing;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.caldetra.mea.R;
import net.caldetra.mea.RunningApp;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraViewImpl;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The test drive of convention 4711 as a user starts it: the convention entered, its offline data
 * (route 1 with its geofences, vehicles, roles and tasks) synced from the CMS stand-in.
 */
public abstract class GeofencingTestDrive extends RunningApp {

    @Before
    public void enterTheConvention() {
        enter(4711L);
    }

    protected static MeaFragment current() {
        return ViewController.getCurrentFragment();
    }

    protected CurrentRouteModel route() {
        return mPreferences.getCurrentRoute();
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

    /**
     * The camera reads a QR code on the scanner screen: as the scanner view does with a decoded
     * frame, the result goes to its result handler, which it clears (none: the code is lost). The
     * device's media player knows the beep.
     */
    protected void scan(String text) throws ReflectiveOperationException {
        scan(text, BarcodeFormat.QR_CODE);
    }

    protected void scan(String text, BarcodeFormat format) throws ReflectiveOperationException {
        Uri beep = Uri.parse("android.resource://" + mApp.getPackageName() + "/" + R.raw.beep);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity.get(), beep), new ShadowMediaPlayer.MediaInfo(150, 0));
        ZXingScannerView scanner = ((ScannerCameraViewImpl) current().requireView()).getScannerView();
        Field resultHandler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        resultHandler.setAccessible(true);
        ZXingScannerView.ResultHandler handler = (ZXingScannerView.ResultHandler) resultHandler.get(scanner);
        resultHandler.set(scanner, null);
        if (handler != null) {
            handler.handleResult(new Result(text, null, null, format));
        }
        idle();
    }
}
