package net.caldetra.mea.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission requests made through a fragment; the answer arrives in that fragment's
 * onRequestPermissionsResult.
 */
public class PermissionHelper {

    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * @return true when fine location is already granted; otherwise it is requested.
     */
    public boolean requestLocationPermission(Fragment fragment) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        return false;
    }

    public void requestCameraPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
