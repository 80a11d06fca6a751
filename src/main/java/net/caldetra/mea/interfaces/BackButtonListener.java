package net.caldetra.mea.interfaces;

/**
 * A screen that takes over the back button while it is registered with the activity.
 */
public interface BackButtonListener {
    void backButtonPressed();
}
