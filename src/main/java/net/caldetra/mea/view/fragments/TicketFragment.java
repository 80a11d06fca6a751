package net.caldetra.mea.view.fragments;

/**
 * The user's ticket (shown as a modal).
 */
public class TicketFragment extends ScreenFragment {
}
