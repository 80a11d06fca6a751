package net.caldetra.mea.view.fragments;

/**
 * Point-of-interest detail.
 */
public class PoiFragment extends ScreenFragment {
}
