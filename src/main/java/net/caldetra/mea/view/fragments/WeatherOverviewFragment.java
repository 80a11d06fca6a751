package net.caldetra.mea.view.fragments;

/**
 * Weather.
 */
public class WeatherOverviewFragment extends ScreenFragment {
}
