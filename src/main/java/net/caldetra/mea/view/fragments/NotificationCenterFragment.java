package net.caldetra.mea.view.fragments;

/**
 * Notification center.
 */
public class NotificationCenterFragment extends ScreenFragment {
}
