/*
 * Attendee list screen whose constructors store one group id or a list of them, optionally with
 * filter and matchmaking flags.
 */
package net.caldetra.mea.view.fragments.persons;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Attendee list of one or more groups.
 */
public class PersonListFragment extends ScreenFragment {

    /** As the system re-creates it, from its saved arguments. */
    public PersonListFragment() {
    }

    public PersonListFragment(long groupId) {
        arguments().putLong("groupId", groupId);
    }

    public PersonListFragment(long groupId, boolean filter, boolean matchmaking) {
        this(groupId);
        arguments().putBoolean("filter", filter);
        arguments().putBoolean("matchmaking", matchmaking);
    }

    public PersonListFragment(List<Long> groupIds, boolean filter, boolean matchmaking) {
        // Copied into an ArrayList, which is Serializable and detached from later changes to the
        // caller's list; a null list throws here.
        arguments().putSerializable("groupIds", new ArrayList<>(groupIds));
        arguments().putBoolean("filter", filter);
        arguments().putBoolean("matchmaking", matchmaking);
    }
}
