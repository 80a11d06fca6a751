package net.caldetra.mea.view.fragments;

/**
 * The user's notes.
 */
public class MyNotesFragment extends ScreenFragment {
}
