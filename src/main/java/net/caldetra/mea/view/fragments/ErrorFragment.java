package net.caldetra.mea.view.fragments;

/**
 * Generic error page.
 */
public class ErrorFragment extends ScreenFragment {
}
