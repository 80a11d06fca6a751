/*
 * Sponsors screen; an optional data string is stored under "data".
 */
package net.caldetra.mea.view.fragments;

/**
 * Sponsors.
 */
public class SponsorsFragment extends ScreenFragment {

    public SponsorsFragment() {
    }

    public SponsorsFragment(String data) {
        arguments().putString("data", data);
    }
}
