package net.caldetra.mea.view.fragments;

/**
 * Chat list.
 */
public class ChatOverviewFragment extends ScreenFragment {
}
