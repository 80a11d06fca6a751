package net.caldetra.mea.view.fragments.splashscreen;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Start screen.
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
}
