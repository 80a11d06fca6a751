package net.caldetra.mea.util;

import android.view.View;

import net.caldetra.mea.view.fragments.MeaFragment;

/**
 * The onboarding and test-drive screens carry a full-screen overlay (clickToHideMoreButton) behind
 * the title bar's "more" dropdown: it starts hidden and hides itself again when tapped.
 */
public class TitlebarMoreButtonHelper {

    public static void generateDropdownOnboarding(View dropdown, MeaFragment fragment) {
        if (dropdown == null) {
            return;
        }
        dropdown.setVisibility(View.GONE);
        dropdown.setOnClickListener(v -> v.setVisibility(View.GONE));
    }
}
