package net.caldetra.mea.view.fragments.splashscreen;

import android.os.Bundle;

import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ScreenFragment;
import net.caldetra.mea.view.fragments.convention.ConventionController;

/**
 * Start screen. Loads what the app needs outside a convention: the global configuration, then the
 * conventions, then opens the link that the activity was started with.
 */
public class SplashScreenFragment extends ScreenFragment {

    public static SplashScreenFragment newInstance() {
        return new SplashScreenFragment();
    }

    public static SplashScreenFragment newInstance(boolean loggedIn) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        fragment.arguments().putBoolean("loggedIn", loggedIn);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = (MainActivity) requireActivity();
        ConfigController.INSTANCE.fetchGlobalConfig(version -> {
            ConventionController.INSTANCE.fetchConventions(conventions -> {
                activity.openStartLink();
                return null;
            });
            return null;
        });
    }
}
