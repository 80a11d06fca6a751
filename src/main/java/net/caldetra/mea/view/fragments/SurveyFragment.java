/*
 * Survey screen; the survey id is stored as a long under "surveyId".
 */
package net.caldetra.mea.view.fragments;

/**
 * Survey or voting form.
 */
public class SurveyFragment extends ScreenFragment {

    public SurveyFragment() {
    }

    public SurveyFragment(long surveyId) {
        arguments().putLong("surveyId", surveyId);
    }
}
