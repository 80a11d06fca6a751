package net.caldetra.mea.util;

import android.view.View;

import net.caldetra.mea.view.fragments.MeaFragment;

/**
 * The title bar's "more" dropdown on the onboarding and test-drive screens. Each of those layouts
 * carries a full-screen overlay (clickToHideMoreButton) behind the open dropdown; tapping it closes
 * the dropdown.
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
