/*
 * Agenda screen whose ScheduleContext is stored as a serializable argument under
 * "scheduleContext".
 */
package net.caldetra.mea.view.fragments;

/**
 * Agenda, configured by a ScheduleContext.
 */
public class ScheduleFragment extends ScreenFragment {

    public void setScheduleContext(ScheduleContext scheduleContext) {
        arguments().putSerializable("scheduleContext", scheduleContext);
    }
}
