/*
 * Sets up app-wide services when the process starts, and manages a beacon controller whose life
 * follows the Bluetooth adapter state. onCreate installs the security provider and initializes
 * Controller, fonts and network listeners. When beacons are enabled in GlobalPreferences, it
 * registers a Bluetooth state receiver and creates the BeaconController if the user allows
 * beacons. Crash reporting starts only if the user turned it on. The receiver handles each
 * broadcast on a new thread synchronized on this Application, creating the controller on STATE_ON
 * and releasing it on STATE_OFF.
 */
package net.caldetra.mea;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.joshdholtz.sentry.Sentry;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.network.HttpErrorHandlerImpl;
import net.caldetra.mea.network.NetworkListenerImpl;
import net.caldetra.mea.network.SessionRecoveryImpl;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;

import org.json.JSONException;

public class Main extends Application {

    private static final String TAG = "Main";

    /**
     * Static so code without a Context can reach the Application; it stays null until onCreate
     * assigns it.
     */
    private static Context mApplicationContext;
    /**
     * Null when beacons are off, when the user has not allowed them, or after Bluetooth turned
     * off; initBeaconController builds a new one.
     */
    private BeaconController mBeaconController;

    private BroadcastReceiver mBluetoothReceiver;

    /**
     * Lets reInitBluetoothReceiver register at most once and releaseBluetoothReceiver unregister
     * only a registered receiver.
     */
    private boolean bluetoothReceiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any getContext call made by the initializers below gets this
        // instance.
        mApplicationContext = this;

        try {
            // Updates the platform security provider through Google Play services; a failure is
            // only logged and startup goes on with the current provider.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            Log.ex(e);
        }

        Log.d(TAG, "Start Application");

        Controller.getInstance().initialize(this);

        TypeFaces.INSTANCE.initialize(this);

        initNetwork();

        // The receiver is registered whenever beacons are enabled, even without the user's
        // consent, so a later STATE_ON is still seen; the controller itself also needs that
        // consent.
        if (GlobalPreferences.getInstance().isBeaconEnabled()) {
            reInitBluetoothReceiver();
            if (GlobalPreferences.getInstance().doesUserAllowBeacon()) initBeaconController();
        }

        // The method is looked up by name at runtime; if it is missing, the exception is logged
        // and startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Reflection, so that file:// URIs can still be shared without a crash
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);

            } catch (Exception e) {
                Log.ex(e);
            }
        }

        if ( GlobalPreferences.getInstance().getUserEnabledCrashReporting() ) {
            initSentry();
        }
    }

    @Override
    public void onTerminate() {
        // Unregisters the Bluetooth receiver before the framework teardown.
        releaseBluetoothReceiver();
        super.onTerminate();
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    public BeaconController getBeaconController(){
        return mBeaconController;
    }

    /**
     * Points NetworkController's listener hooks at the singleton handlers, then gives
     * SessionRecoveryImpl the controller's recovery callback, so the two refer to each other.
     */
    public void initNetwork() {
        NetworkController.INSTANCE.setNetworkListener(NetworkListenerImpl.INSTANCE);
        NetworkController.INSTANCE.setHttpErrorListener(HttpErrorHandlerImpl.INSTANCE);
        NetworkController.INSTANCE.setSessionRecoveryListener(SessionRecoveryImpl.INSTANCE);
        SessionRecoveryImpl.INSTANCE.setSessionRecoveryCallback(NetworkController.INSTANCE.getSessionRecoveryCallback());
    }

    /**
     * Builds a new controller only when none exists or the current one reports not initialized;
     * otherwise the call does nothing, so repeated calls are harmless.
     */
    public void initBeaconController(){
        if(mBeaconController == null || ! mBeaconController.isInitialized()) {
            mBeaconController = new BeaconController(this);
        }
    }

    public void initSentry() {
        // Sentry.init receives the string produced by Base64-decoding the literal with flags 0,
        // which is Base64.DEFAULT.
        Sentry.init(  this,
                new String(Base64.decode("aHR0cHM6Ly82NDMyOGQzMWJjNzU0ZWMzOGQ5YTI3ODc5Y2VhNWYxNTo5NGJmOTUxNzgwYzk0MDFlOTA1NmI3ZDY5ZTdlNjRmMkBzZW50cnkucGxhenoubmV0LzQ=", 0)));

        Sentry.usingTlsModification = true;

        // Runs for each captured event and adds app and timezone tags. If a package lookup or JSON
        // call fails, the failure is logged and the builder is returned with only the tags set
        // before it.
        Sentry.setCaptureListener(builder -> {
                try {
                    String Version = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
                    String VersionCode = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
                    String Identifier = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName);
                    // Passing false with SHORT gives the standard-time short name even while
                    // daylight saving time is in effect.
                    String Timezone = Calendar.getInstance().getTimeZone().getDisplayName(false, TimeZone.SHORT);

                    builder.getTags().put("version", Version);
                    builder.getTags().put("versionCode", VersionCode);
                    builder.getTags().put("identifier", Identifier);
                    builder.getTags().put("platform", "android");
                    builder.getTags().put("timezone", Timezone);
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    Log.ex(e);
                }

            return builder;
        });
    }

    // doesn't check for userSettings
    public boolean isBeaconControllerInit(){
        return (mBeaconController != null && mBeaconController.isInitialized());
    }

    /**
     * Unbinds and disables the controller before dropping the reference, so isBeaconControllerInit
     * then returns false and initBeaconController builds a fresh instance.
     */
    public void releaseBeaconController() {
        if (mBeaconController != null) {
            mBeaconController.unbind();
            mBeaconController.disable();
            mBeaconController = null;
        }
    }

    /**
     * Disables the current controller but neither unbinds it nor clears it. initBeaconController
     * replaces it only if isInitialized then reports false; otherwise the same instance stays.
     */
    public void reInitBeaconController(){
        if(mBeaconController != null){
            mBeaconController.disable();
        }
        initBeaconController();
    }

    /**
     * Leaves mBluetoothReceiver null when beacons are disabled, and reInitBluetoothReceiver relies
     * on that to skip registration.
     */
    public void initBluetoothReceiver(){
        if ( GlobalPreferences.getInstance().isBeaconEnabled() ) {
            mBluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    // Each broadcast starts its own thread so onReceive returns at once; the
                    // threads take turns, so two quick state changes are handled one after the other.
                    new Thread(() -> { synchronized (Main.this) {
                        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            try {
                                // A missing extra yields BluetoothAdapter.ERROR, which falls
                                // through to the default branch and is logged.
                                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                                    //Bluetooth stopped, stop services
                                    case BluetoothAdapter.STATE_OFF:
                                        if (mBeaconController != null && mBeaconController.isInitialized()) {
                                            releaseBeaconController();
                                        }
                                        break;
                                    case BluetoothAdapter.STATE_TURNING_ON:
                                        break;
                                    case BluetoothAdapter.STATE_ON:

                                        // On STATE_ON the controller is created again if it is
                                        // missing and the user allows beacons. The broadcast below
                                        // is sent either way.
                                        if (mBeaconController == null || !mBeaconController.isInitialized()) {
                                            if (GlobalPreferences.getInstance().doesUserAllowBeacon())
                                                initBeaconController();
                                        }

                                        // Re-broadcasts the on state as
                                        // BeaconController.ACTION_BEACON_STATE_CHANGED, with
                                        // BluetoothAdapter.STATE_ON in EXTRA_STATE.
                                        Intent onIntent = new Intent(BeaconController.ACTION_BEACON_STATE_CHANGED);
                                        onIntent.putExtra(BeaconController.EXTRA_STATE, BluetoothAdapter.STATE_ON);
                                        sendBroadcast(onIntent);
                                        break;
                                    // We don't care about this state yet anyway.
                                    case BluetoothAdapter.STATE_TURNING_OFF:
                                        break;

                                    default:
                                        // Logs any state not handled above, including ERROR from a
                                        // missing extra.
                                        Log.e(TAG, "BluetoothReceiver Error: " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                                        break;
                                }
                            } catch ( Exception e ) {
                                Log.ex(e);
                            }
                        }
                    }}).start();
                }
            };
        }
    }

    public void reInitBluetoothReceiver() {
        if (bluetoothReceiverRegistered) {
            return;
        }
        if ( mBluetoothReceiver == null ) {
            initBluetoothReceiver();
        }
        // Beacons disabled: there is no receiver to register.
        if ( mBluetoothReceiver == null ) {
            return;
        }

        // Only broadcasters holding the BLUETOOTH permission reach this receiver. The null handler
        // makes onReceive run on the main thread, which then hands the work to a new thread.
        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Manifest.permission.BLUETOOTH, null);

        bluetoothReceiverRegistered = true;
    }

    public void releaseBluetoothReceiver() {
        if (mBluetoothReceiver != null && bluetoothReceiverRegistered) {
            try {
                unregisterReceiver(mBluetoothReceiver);
                // The flag is cleared only when unregistering succeeds; if it throws, the flag
                // stays true and reInitBluetoothReceiver will not register again.
                bluetoothReceiverRegistered = false;
            } catch (Exception e) {
                Log.ex(e);
            }
        }
    }
}
