package net.caldetra.mea.view.fragments;

/**
 * Product group list.
 */
public class GoodsGroupsFragment extends ScreenFragment {
}
