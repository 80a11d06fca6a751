package net.caldetra.mea.view.fragments;

/**
 * Wall of ideas; its idea id and tab come as arguments (woi_id, woi_nav).
 */
public class WOIFragment extends ScreenFragment {
}
