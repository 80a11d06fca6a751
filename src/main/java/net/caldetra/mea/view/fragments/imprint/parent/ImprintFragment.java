/*
 * Imprint screen whose two factories both store the sidebar flag; the second also adds a data
 * string under "data".
 */
package net.caldetra.mea.view.fragments.imprint.parent;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Imprint and speaker pages.
 */
public class ImprintFragment extends ScreenFragment {

    public static ImprintFragment newInstance(boolean sidebar) {
        ImprintFragment fragment = new ImprintFragment();
        fragment.arguments().putBoolean("sidebar", sidebar);
        return fragment;
    }

    public static ImprintFragment newInstance(String data, boolean sidebar) {
        // Reusing the one-flag factory keeps both keys in the same argument bundle.
        ImprintFragment fragment = newInstance(sidebar);
        fragment.arguments().putString("data", data);
        return fragment;
    }
}
