package net.caldetra.mea.view.fragments;

/**
 * Approval screen.
 */
public class ApprovalFragment extends ScreenFragment {
}
