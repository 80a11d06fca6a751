package net.caldetra.mea.view.fragments;

import net.caldetra.mea.model.greenDao.Day;

/**
 * Creates (id -1) or edits a personal calendar event on a day.
 */
public class CustomScheduleFragment extends ScreenFragment {

    /** As the system re-creates it, from its saved arguments. */
    public CustomScheduleFragment() {
    }

    public CustomScheduleFragment(long customEventId, Day day) {
        this(day);
        arguments().putLong("customEventId", customEventId);
    }

    public CustomScheduleFragment(Day day) {
        if (day != null) {
            arguments().putLong("dayId", day.getId());
        }
    }
}
