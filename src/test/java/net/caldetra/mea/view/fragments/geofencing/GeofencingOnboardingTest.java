/*
 * Walks the geofencing onboarding from the route link to the role choice, using
 * GeofencingTestDrive's helpers for opening links, clicking, scanning and reading the current
 * fragment and route. The first test sets the system state the permissions screen checks: Wi-Fi
 * data, GPS, location, notifications and camera. It then follows acceptance, the permissions
 * screen, the camera request and back navigation. The second feeds the scanner invalid codes, then
 * a valid vehicle code, and checks the sorted roles and the role request received by the CMS
 * server.
 */
package net.caldetra.mea.view.fragments.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.geofencing.acceptance.AcceptanceFragment;
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment;
import net.caldetra.mea.view.fragments.geofencing.role.RoleFragment;
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment;
import net.caldetra.mea.view.fragments.geofencing.scanner.permission.ScannerPermissionFragment;
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingTasksFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cms.CmsServer;

/**
 * From the geofencing link through acceptance, permissions and the scanner to the role screen.
 */
public class GeofencingOnboardingTest extends GeofencingTestDrive {

    @Test
    public void linkOpensAcceptanceWhoseStepsLeadToTheScannerAsPermissionsStand() {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadows report the active network as Wi-Fi, GPS enabled and location
        // granted, so of the permissions screen's checks only notifications are off at first.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);

        // The geofencing link of route 1 in convention 4711 opens the acceptance screen with the
        // route's text.
        assertTrue(open("meaapp://4711/geofencing/1") instanceof AcceptanceFragment);
        assertTrue(text(R.id.acceptance).startsWith("A 12 km drive through the city"));
        // Accepting stores route 1 as the current route and moves on to the permissions screen.
        click(R.id.acceptButton);
        assertEquals(Long.valueOf(1), route().getRouteId());
        assertTrue(current() instanceof PermissionsFragment);

        // push is off: its button opens the app's notification settings, the user turns it on there
        assertFalse(view(R.id.nextButton).isEnabled());
        click(R.id.pushActiveButton);
        // The push button opens the system's notification settings for the app instead of turning
        // push on itself.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(mActivity.get()).getNextStartedActivity().getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        // Cycling the activity through stop and restart makes the permissions screen check again
        // on resume, now with notifications enabled.
        mActivity.pause().stop().restart().start().resume();
        idle();

        // data, GPS and push are on, the camera is not granted yet
        assertTrue(view(R.id.nextButton).isEnabled());
        click(R.id.nextButton);
        assertTrue(current() instanceof ScannerPermissionFragment);

        // Next on the scanner permission screen requests the camera. The test grants it in the
        // shadow and answers the request itself.
        click(R.id.nextButton);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        mActivity.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // idleFor 300 ms lets delayed work after the grant run before the camera screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(current() instanceof ScannerCameraFragment);

        // back to the permissions: with the camera granted, next opens the scanner directly
        mActivity.get().findViewById(R.id.titlebarLeftButton).performClick();
        idle();
        assertTrue(current() instanceof PermissionsFragment);
        // With the camera already granted, next skips the scanner permission screen and opens the
        // scanner directly.
        click(R.id.nextButton);
        assertTrue(current() instanceof ScannerCameraFragment);
    }

    @Test
    public void scanOfAVehicleAfterInvalidCodesOpensItsSortedRolesAndATrackingRoleIsSentBeforeTheTasks() throws Exception {
        // Only the route id is set and the other three fields are null, so the scan has to fill in
        // the vehicle.
        mPreferences.setCurrentRoute(new CurrentRouteModel(1L, null, null, null));
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        ViewController.getInstance().changeFragment(ScannerCameraFragment.newInstance(null), false, false);
        idle();

        // Each code up to the valid scan is rejected: a foreign host, another convention, a link
        // without the two slashes, a vehicle that is not a number, and an EAN-13 barcode instead
        // of a QR code.
        scan("https://other.example/vehicle/21");
        assertEquals("QR-Code invalid", ShadowToast.getTextOfLatestToast());
        scan("meaapp://4712/vehicle/21");
        scan("meaapp:4711/vehicle/21");
        scan("meaapp://4711/vehicle/car");
        scan("4006381333931", BarcodeFormat.EAN_13);
        // None of the rejected codes set a vehicle on the route.
        assertNull(route().getVehicleId());

        // the screen is paused and resumed without being stopped, as by a dialog of the system
        mActivity.pause().resume();
        idle();

        scan("meaapp://4711/vehicle/21");
        assertEquals(Long.valueOf(21), route().getVehicleId());
        assertTrue(current() instanceof RoleFragment);

        LinearLayout roles = view(R.id.roleContainer);
        // The two roles are listed sorted by name, Co-driver before Driver. The second child of
        // each row holds the role's name.
        assertEquals(2, roles.getChildCount());
        assertEquals("Co-driver", ((TextView) ((LinearLayout) roles.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("Driver", ((TextView) ((LinearLayout) roles.getChildAt(1)).getChildAt(1)).getText().toString());
        // Choosing Driver and then next sends the role, and the tasks screen opens only after
        // that.
        roles.getChildAt(1).performClick();
        click(R.id.nextButton);
        await(() -> current() instanceof GeofencingTasksFragment);

        Map<String, Object> sent = mCms.getReceived(CmsServer.GEOFENCING_ROLES).get(0);
        // Driver is role 31. The request carries it with vehicle 21, route 1 and convention 4711,
        // and the current route stores the role.
        assertEquals(31L, sent.get("roleId"));
        assertEquals(21L, sent.get("vehicleId"));
        assertEquals(1L, sent.get("routeId"));
        assertEquals(4711L, sent.get("conventionId"));
        assertEquals(Long.valueOf(31), route().getRoleId());
    }
}
