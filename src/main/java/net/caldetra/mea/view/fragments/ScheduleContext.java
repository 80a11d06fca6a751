/*
 * Serializable set of agenda settings passed into ScheduleFragment's arguments. It is built either
 * with the deep-link constructor or with the full one; the deep-link one leaves every flag at its
 * field default.
 */
package net.caldetra.mea.view.fragments;

import java.io.Serializable;
import java.util.List;

/**
 * What an agenda shows: planner tab, filter, booking, sub-sessions, and the days and categories it
 * is restricted to; or the deep link it was opened with.
 */
public class ScheduleContext implements Serializable {

    /**
     * Defaults: this flag, mFilterActive and mIsInherited start true, the other flags false, and
     * the lists, search term and link null.
     */
    private boolean mPossibleFuture = true;
    private boolean mCalendar;
    private boolean mFilterActive = true;
    private boolean mFeatureActive;
    private boolean mFutureActive;
    private boolean mIsInherited = true;
    private List<Long> mDayIds;
    private List<Long> mCategoryIds;
    private String mSearchTerm;
    private String mDeepLink;

    public ScheduleContext() {
    }

    public ScheduleContext(String deepLink) {
        mDeepLink = deepLink;
    }

    public ScheduleContext(boolean possibleFuture, boolean calendar, boolean filterActive, boolean featureActive,
                           boolean futureActive, boolean isInherited, List<Long> dayIds, List<Long> categoryIds,
                           String searchTerm) {
        mPossibleFuture = possibleFuture;
        mCalendar = calendar;
        mFilterActive = filterActive;
        mFeatureActive = featureActive;
        mFutureActive = futureActive;
        mIsInherited = isInherited;
        // The lists are kept by reference, not copied, and must be serializable themselves for the
        // whole object to serialize.
        mDayIds = dayIds;
        mCategoryIds = categoryIds;
        mSearchTerm = searchTerm;
    }

    @Override
    public String toString() {
        // Labels differ from field names; new ScheduleContext("x") prints appointments true,
        // calendar false, filter true, planner false, booking false, subsessions true, days null,
        // categories null, search null, link x.
        return "appointments " + mPossibleFuture + ", calendar " + mCalendar + ", filter " + mFilterActive
                + ", planner " + mFeatureActive + ", booking " + mFutureActive + ", subsessions " + mIsInherited
                + ", days " + mDayIds + ", categories " + mCategoryIds + ", search " + mSearchTerm
                + ", link " + mDeepLink;
    }
}
