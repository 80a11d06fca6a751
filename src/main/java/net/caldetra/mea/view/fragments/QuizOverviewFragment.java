/*
 * Quiz list screen; the optional data string is kept under "data" and listed by ScreenFragment.
 */
package net.caldetra.mea.view.fragments;

/**
 * Quizzes.
 */
public class QuizOverviewFragment extends ScreenFragment {

    public QuizOverviewFragment() {
    }

    public QuizOverviewFragment(String data) {
        arguments().putString("data", data);
    }
}
