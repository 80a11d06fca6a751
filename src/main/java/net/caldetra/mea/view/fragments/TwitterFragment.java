package net.caldetra.mea.view.fragments;

/**
 * Social feed.
 */
public class TwitterFragment extends ScreenFragment {
}
