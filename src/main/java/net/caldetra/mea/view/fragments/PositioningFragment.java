/*
 * Shows a yes/no prompt for beacon positioning. Yes checks the fine-location permission and
 * requests it if it is missing. When the permission is already granted, or is granted after the
 * request, allowBeacons saves the choice, restarts the Bluetooth receiver, starts the beacon
 * controller and closes the screen. No, or a refused request, just closes it. onDismiss passes the
 * closing to MeaFragment's listener, then to the superclass, and last to the listener given at
 * construction.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Asks the user to allow beacon positioning. Allowing (after the location permission the beacon
 * scan needs) stores the choice and starts the beacon controller and its Bluetooth receiver through
 * Main; denying the permission is a "No". Closing the screen in any way tells the dismiss listener
 * given by the caller.
 */
public class PositioningFragment extends MeaFragment {

    /**
     * Null when the system re-creates the fragment through the no-argument constructor, so
     * onDismiss checks it before use.
     */
    private final DialogInterface.OnDismissListener mOnDismissListener;

    /** As the system re-creates it: without a dismiss listener. */
    public PositioningFragment() {
        this(null);
    }

    public PositioningFragment(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.positioning_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());

        MeaRegularTextView hint = layout.findViewById(R.id.positioningHint);
        hint.setText(L.get(LKey.SETTINGS_LBL_IBEACON_DESC));
        hint.setTextColor(mColors.getFontColor());

        Button allowButton = layout.findViewById(R.id.positioningAllowButton);
        allowButton.setText(L.get(LKey.GENERAL_LBL_YES));
        allowButton.setOnClickListener(v -> {
            // Asks only when the permission is missing; the answer arrives in
            // onRequestPermissionsResult under request code 0.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                allowBeacons();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        });

        Button denyButton = layout.findViewById(R.id.positioningDenyButton);
        denyButton.setText(L.get(LKey.GENERAL_LBL_NO));
        denyButton.setOnClickListener(v -> dismiss());

        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; an empty result, as when the request is cancelled,
        // counts as a refusal and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            allowBeacons();
        } else {
            dismiss();
        }
    }

    /**
     * The preference is set before the controllers start; the cast requires the current
     * application to be Main.
     */
    private void allowBeacons() {
        mGlobalPreferences.setUserAllowBeacon(true);
        Main main = (Main) Controller.getInstance().getCurrentApplication();
        main.reInitBluetoothReceiver();
        main.initBeaconController();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getOnDismissListener().onDismiss(dialog);
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public String getName() {
        // An empty name, unlike ScreenFragment's class-name fallback; setName below ignores any
        // value.
        return "";
    }

    @Override
    public void setName(String name) {}
}
