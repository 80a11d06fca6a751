package net.caldetra.mea.view.fragments;

/**
 * News list.
 */
public class NewsFragment extends ScreenFragment {
}
