/*
 * Exhibitor list screen created through newInstance, which stores the category names, the search
 * term and the filter and favourites-only flags as four arguments.
 */
package net.caldetra.mea.view.fragments.exhibitors.overview;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Exhibitor list, filterable by category.
 */
public class ExhibitorsFragment extends ScreenFragment {

    public static ExhibitorsFragment newInstance(String[] categories, String searchTerm, boolean filter, boolean favoritesOnly) {
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        // A null categories array or search term is stored as null and shown as "null" by the base
        // screen.
        fragment.arguments().putStringArray("categories", categories);
        fragment.arguments().putString("searchTerm", searchTerm);
        fragment.arguments().putBoolean("filter", filter);
        fragment.arguments().putBoolean("favoritesOnly", favoritesOnly);
        return fragment;
    }
}
