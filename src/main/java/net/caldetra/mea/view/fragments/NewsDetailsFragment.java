package net.caldetra.mea.view.fragments;

/**
 * One news item.
 */
public class NewsDetailsFragment extends ScreenFragment {
}
