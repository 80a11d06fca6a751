/*
 * A static field holds the most recently constructed menu, so other code can reach it through
 * getInstance without holding a reference; reset clears that field and
 * isMainMenuFragmentInitialized tests it. The view is one plain view in the palette's background
 * colour; resetMenu repaints it and resetActiveEntry clears its selected state. clearMenuNotifiers
 * only removes the menu visibility notifier from ViewController.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.controll.ViewController;

/**
 * The side menu in the activity's drawer; the one created last is the instance.
 */
public class MainMenuFragment extends MeaFragment {

    private static MainMenuFragment sInstance;

    public MainMenuFragment() {
        // Set in the constructor, so a menu that the system re-creates also replaces the older
        // instance.
        sInstance = this;
    }

    public static MainMenuFragment getInstance() {
        return sInstance;
    }

    public static boolean isMainMenuFragmentInitialized() {
        return sInstance != null;
    }

    public static void reset() {
        sInstance = null;
    }

    public static void clearMenuNotifiers() {
        ViewController.getInstance().setMenuVisibilityNotifier(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menu = new View(requireContext());
        menu.setBackgroundColor(mColors.getBackgroundColor());
        return menu;
    }

    /**
     * Redraws the menu in the current convention's colours.
     */
    public void resetMenu() {
        if (getView() != null) {
            getView().setBackgroundColor(mColors.getBackgroundColor());
            resetActiveEntry();
        }
    }

    public void resetActiveEntry() {
        if (getView() != null) {
            getView().setSelected(false);
        }
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void setName(String name) {
    }
}
